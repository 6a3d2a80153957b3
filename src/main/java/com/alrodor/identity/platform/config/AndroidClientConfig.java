/*
 * Bean that fastjson fills from the client config JSON. The algorithm and upload sections stay raw
 * JSONObjects, while deviceSettings maps to DeviceSetting.
 */
package com.alrodor.identity.platform.config;

import com.alibaba.fastjson.JSONObject;

/** The client config of the face screen, read from JSON with fastjson. */
public class AndroidClientConfig {
    private JSONObject algorithm;
    private JSONObject upload;
    private String verifyMode;
    /**
     * Starts empty and the setter maps null to empty, so AndroidCameraImpl can check the length
     * with no null test. Parsing "{}" leaves it empty.
     */
    private DeviceSetting[] deviceSettings = new DeviceSetting[0];

    public JSONObject getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(JSONObject algorithm) {
        this.algorithm = algorithm;
    }

    public JSONObject getUpload() {
        return upload;
    }

    public void setUpload(JSONObject upload) {
        this.upload = upload;
    }

    public String getVerifyMode() {
        return verifyMode;
    }

    public void setVerifyMode(String verifyMode) {
        this.verifyMode = verifyMode;
    }

    /** Never null. */
    public DeviceSetting[] getDeviceSettings() {
        return deviceSettings;
    }

    public void setDeviceSettings(DeviceSetting[] deviceSettings) {
        this.deviceSettings = deviceSettings == null ? new DeviceSetting[0] : deviceSettings;
    }
}
