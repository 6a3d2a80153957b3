/*
 * Describes a colour camera that may also have depth: its sizes, orientation, mirroring,
 * calibration and colour-to-depth mapping, plus release and the white-balance and exposure lock.
 */
package com.alrodor.identity.platform.camera;

import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;

public interface ICameraInterface {
    Camera getCamera();

    void releaseCamera();

    int getColorWidth();

    int getColorHeight();

    int getPreviewWidth();

    int getPreviewHeight();

    /**
     * A camera without depth, such as AndroidCameraImpl, returns the colour size here.
     */
    int getDepthWidth();

    int getDepthHeight();

    /** The camera sensor's orientation (Camera.CameraInfo.orientation). */
    int getCameraViewRotation();

    boolean isMirror();

    /** Null without a depth camera. */
    CameraParams getCameraParams();

    Rect getROI();

    /** Maps a colour pixel to the depth frame. */
    PointF colorToDepth(PointF point);

    void lockCameraWhiteBalanceAndExposure();
}
