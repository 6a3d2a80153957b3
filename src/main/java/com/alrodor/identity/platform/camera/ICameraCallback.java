/*
 * Receives a camera's surface events, errors and frames; AndroidCameraImpl calls it on every
 * surface change and preview frame.
 */
package com.alrodor.identity.platform.camera;

import com.alrodor.identity.base.CameraData;

public interface ICameraCallback {
    void onSurfaceCreated();

    void onSurfaceChanged(double width, double height);

    void onSurfaceDestroyed();

    /** 100: no camera, 101: open failed, 102: preview failed. */
    void onError(int code, Throwable throwable);

    void onPreviewFrame(CameraData cameraData);
}
