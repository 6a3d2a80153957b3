/*
 * Drives one android.hardware.Camera and forwards its events to an ICameraCallback. startCamera
 * picks and configures the camera, and the SurfaceHolder callbacks supply the surface. Both paths
 * call startPreview, so the two can arrive in either order. Each NV21 frame is wrapped in
 * CameraData with the open-time size. When the surface goes away, the camera is marked so the next
 * surfaceCreated reopens it if it was released. setCallback must come first, since every path
 * reports to the callback.
 */
package com.alrodor.identity.platform.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.alrodor.identity.base.CameraData;
import com.alrodor.identity.platform.IdentityCenter;
import com.alrodor.identity.platform.config.AndroidClientConfig;
import com.alrodor.identity.platform.config.DeviceSetting;

/**
 * A colour camera on android.hardware.Camera with NV21 preview frames; it has no depth stream.
 */
public class AndroidCameraImpl implements ICameraInterface, SurfaceHolder.Callback, Camera.PreviewCallback {
    private final Context context;
    private ICameraCallback callback;
    private Camera camera;
    private SurfaceHolder holder;
    /**
     * True only between a successful startPreview and releaseCamera.
     */
    private boolean previewing;
    private boolean reopen;
    /**
     * Reused for every getCameraInfo call. The scan stops on a match, so afterwards this describes
     * the opened camera.
     */
    private final Camera.CameraInfo info = new Camera.CameraInfo();
    /**
     * The preview size picked at open, which is also reported as the colour and depth size.
     */
    private int width;
    private int height;

    public AndroidCameraImpl(Context context) {
        this.context = context;
    }

    public void setCallback(ICameraCallback callback) {
        this.callback = callback;
    }

    /** Opens the camera the first DeviceSetting names (front when auto or absent). */
    public void startCamera() {
        // With no config, no device settings or camera auto, the front camera is used. Otherwise
        // cameraID is compared with CameraInfo.facing, so it names a facing, not a camera index.
        int facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        AndroidClientConfig config = IdentityCenter.getInstance().getAndroidClientConfig();
        if (config != null && config.getDeviceSettings().length > 0) {
            DeviceSetting setting = config.getDeviceSettings()[0];
            if (!setting.isCameraAuto()) {
                facing = setting.getCameraID();
            }
        }
        int id = -1;
        for (int i = 0; i < Camera.getNumberOfCameras() && id < 0; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                id = i;
            }
        }
        if (id < 0) {
            callback.onError(100, null);
            return;
        }
        try {
            camera = Camera.open(id);
            Camera.Parameters p = camera.getParameters();
            p.setPreviewFormat(ImageFormat.NV21);
            // Falls back to the current preview size when no preferred video size is reported.
            Camera.Size size = p.getPreferredPreviewSizeForVideo();
            if (size == null) {
                size = p.getPreviewSize();
            }
            p.setPreviewSize(size.width, size.height);
            camera.setParameters(p);
            width = size.width;
            height = size.height;
            camera.setDisplayOrientation(displayOrientation());
            camera.setPreviewCallback(this);
        } catch (RuntimeException e) {
            releaseCamera();
            callback.onError(101, e);
            return;
        }
        startPreview();
    }

    // The rotation that shows the preview upright on the current display.
    private int displayOrientation() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int degrees = wm.getDefaultDisplay().getRotation() * 90;
        // Front cameras are mirrored, so the sum is negated. A sensor at 270 with rotation 0 gives
        // (360 - 270) % 360 = 90. A back sensor at 90 with display rotation 90 gives (90 - 90 +
        // 360) % 360 = 0.
        if (isMirror()) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    // Runs once both the camera and the surface are there.
    private void startPreview() {
        // previewing stops a second surfaceCreated from restarting a running preview. A failed
        // start leaves it false, so a later call tries again.
        if (camera == null || holder == null || previewing) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            previewing = true;
        } catch (Exception e) {
            callback.onError(102, e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        // A camera released while the surface was gone is opened again.
        if (camera == null && reopen) {
            startCamera();
        } else {
            startPreview();
        }
        callback.onSurfaceCreated();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        callback.onSurfaceChanged(width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.holder = null;
        // Taken before the callback runs, so a camera the callback then releases is still marked
        // for reopening.
        reopen = camera != null;
        callback.onSurfaceDestroyed();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Width and height are the open-time preview size, not read from the frame.
        callback.onPreviewFrame(new CameraData(data, width, height));
    }

    @Override
    public Camera getCamera() {
        return camera;
    }

    @Override
    public void releaseCamera() {
        if (camera != null) {
            // The frame callback is cleared first, and previewing is reset so a reopened camera
            // can start again.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
            previewing = false;
        }
    }

    @Override
    public int getColorWidth() {
        return width;
    }

    @Override
    public int getColorHeight() {
        return height;
    }

    @Override
    public int getPreviewWidth() {
        return width;
    }

    @Override
    public int getPreviewHeight() {
        return height;
    }

    /**
     * There is no depth stream, so the depth size, the ROI and colorToDepth all use the colour
     * frame unchanged.
     */
    @Override
    public int getDepthWidth() {
        return width;
    }

    @Override
    public int getDepthHeight() {
        return height;
    }

    @Override
    public int getCameraViewRotation() {
        return info.orientation;
    }

    @Override
    public boolean isMirror() {
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    @Override
    public CameraParams getCameraParams() {
        return null;
    }

    @Override
    public Rect getROI() {
        return new Rect(0, 0, width, height);
    }

    @Override
    public PointF colorToDepth(PointF point) {
        return point;
    }

    @Override
    public void lockCameraWhiteBalanceAndExposure() {
        if (camera == null) {
            return;
        }
        // Each lock is set only when the camera supports it.
        Camera.Parameters p = camera.getParameters();
        if (p.isAutoWhiteBalanceLockSupported()) {
            p.setAutoWhiteBalanceLock(true);
        }
        if (p.isAutoExposureLockSupported()) {
            p.setAutoExposureLock(true);
        }
        camera.setParameters(p);
    }
}
