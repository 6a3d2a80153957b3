/*
 * Holds one process-wide face session. Whoever opens the face screen writes the settings before
 * the screen starts: the model, the video and quality switches, the client config and the far/near
 * config. The presenter then writes the captured bitmaps and video paths, which the caller reads
 * back after the screen finishes. Every value lives in one eagerly created instance and stays
 * until someone sets it again, which is why FaceScreen nulls the result fields before each open.
 * Settings are plain fields. Results are volatile, so a value stored on one thread is seen by the
 * next read on another.
 */
package com.alrodor.identity.platform;

import android.graphics.Bitmap;

import com.alrodor.identity.platform.config.AndroidClientConfig;
import com.alrodor.identity.platform.config.IdentityFarNearConfig;

/**
 * The face session: its settings, set by whoever opens the face screen, and the results the
 * presenter keeps here.
 */
public final class IdentityCenter {
    /**
     * Created when the class loads, and the private constructor keeps it the only instance.
     */
    private static final IdentityCenter INSTANCE = new IdentityCenter();

    private String model;
    private String docVideo;
    private String appQualityCheck;
    private boolean chameleonFrameEnable;
    private boolean debugTool;
    /**
     * Read by AndroidCameraImpl.startCamera to choose the camera facing; when it is null, the
     * front camera is used.
     */
    private AndroidClientConfig androidClientConfig;
    private IdentityFarNearConfig farNearConfig;

    private volatile Bitmap faceBitmap;
    private volatile Bitmap backupFaceBitmap;
    private volatile Bitmap farFaceBitmap;
    private volatile Bitmap nearFaceBitmap;
    private volatile String verifyVideoPath;
    private volatile String photinusVideoPath;

    private IdentityCenter() {
    }

    public static IdentityCenter getInstance() {
        return INSTANCE;
    }

    public String getModel() {
        return model;
    }

    /** e.g. PHOTINUS_LIVENESS or PHOTINUS_FAR_NEAR_LIVENESS. */
    public void setModel(String model) {
        this.model = model;
    }

    /**
     * This is a plain substring test. "PHOTINUS_FAR_NEAR_LIVENESS" makes both this and
     * isContainsFarNear true, while a null model makes both false.
     */
    public boolean isContainsPhotinus() {
        return model != null && model.contains("PHOTINUS");
    }

    public boolean isContainsFarNear() {
        return model != null && model.contains("FAR_NEAR");
    }

    public String getDocVideo() {
        return docVideo;
    }

    /** "Y" records a verification video. */
    public void setDocVideo(String docVideo) {
        this.docVideo = docVideo;
    }

    public String getAppQualityCheck() {
        return appQualityCheck;
    }

    /** "Y" turns on the far/near quality check. */
    public void setAppQualityCheck(String appQualityCheck) {
        this.appQualityCheck = appQualityCheck;
    }

    public boolean isChameleonFrameEnable() {
        return chameleonFrameEnable;
    }

    public void setChameleonFrameEnable(boolean chameleonFrameEnable) {
        this.chameleonFrameEnable = chameleonFrameEnable;
    }

    public boolean isDebugTool() {
        return debugTool;
    }

    public void setDebugTool(boolean debugTool) {
        this.debugTool = debugTool;
    }

    public AndroidClientConfig getAndroidClientConfig() {
        return androidClientConfig;
    }

    public void setAndroidClientConfig(AndroidClientConfig androidClientConfig) {
        this.androidClientConfig = androidClientConfig;
    }

    public IdentityFarNearConfig getFarNearConfig() {
        return farNearConfig;
    }

    public void setFarNearConfig(IdentityFarNearConfig farNearConfig) {
        this.farNearConfig = farNearConfig;
    }

    public Bitmap getFaceBitmap() {
        return faceBitmap;
    }

    public void setFaceBitmap(Bitmap faceBitmap) {
        this.faceBitmap = faceBitmap;
    }

    public Bitmap getBackupFaceBitmap() {
        return backupFaceBitmap;
    }

    public void setBackupFaceBitmap(Bitmap backupFaceBitmap) {
        this.backupFaceBitmap = backupFaceBitmap;
    }

    public Bitmap getFarFaceBitmap() {
        return farFaceBitmap;
    }

    public void setFarFaceBitmap(Bitmap farFaceBitmap) {
        this.farFaceBitmap = farFaceBitmap;
    }

    public Bitmap getNearFaceBitmap() {
        return nearFaceBitmap;
    }

    public void setNearFaceBitmap(Bitmap nearFaceBitmap) {
        this.nearFaceBitmap = nearFaceBitmap;
    }

    public String getVerifyVideoPath() {
        return verifyVideoPath;
    }

    public void setVerifyVideoPath(String verifyVideoPath) {
        this.verifyVideoPath = verifyVideoPath;
    }

    public String getPhotinusVideoPath() {
        return photinusVideoPath;
    }

    public void setPhotinusVideoPath(String photinusVideoPath) {
        this.photinusVideoPath = photinusVideoPath;
    }
}
