/*
 * Bean of per-device overrides; AndroidCameraImpl reads only the first entry's camera fields.
 */
package com.alrodor.identity.platform.config;

/**
 * How a device runs the face screen: the algorithm's input angle (or auto, from the camera) and
 * the camera facing (Camera.CameraInfo.CAMERA_FACING_*, or auto: the front camera).
 */
public class DeviceSetting {
    /**
     * Both auto flags default to true, so a setting that omits them changes nothing.
     */
    private boolean algorithmAuto = true;
    private int algorithmAngle;
    private boolean cameraAuto = true;
    /**
     * Read only when cameraAuto is false, and compared with CameraInfo.facing, so it holds a
     * facing constant rather than a camera index.
     */
    private int cameraID;

    public boolean isAlgorithmAuto() {
        return algorithmAuto;
    }

    public void setAlgorithmAuto(boolean algorithmAuto) {
        this.algorithmAuto = algorithmAuto;
    }

    public int getAlgorithmAngle() {
        return algorithmAngle;
    }

    public void setAlgorithmAngle(int algorithmAngle) {
        this.algorithmAngle = algorithmAngle;
    }

    public boolean isCameraAuto() {
        return cameraAuto;
    }

    public void setCameraAuto(boolean cameraAuto) {
        this.cameraAuto = cameraAuto;
    }

    public int getCameraID() {
        return cameraID;
    }

    public void setCameraID(int cameraID) {
        this.cameraID = cameraID;
    }
}
