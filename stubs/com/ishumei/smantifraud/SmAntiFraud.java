/*
 * Stand-in for the device-fingerprint (anti-fraud) SDK and its server, which are not served. It
 * derives the device id (smid) on the device from the organization, the app id and ANDROID_ID, and
 * reports it as the SDK's server callback does.
 */
package com.ishumei.smantifraud;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SmAntiFraud {
    /** Reported to onError when the option has no organization. */
    public static final int ERROR_NO_ORGANIZATION = 1902;

    private static volatile String sDeviceId;

    private SmAntiFraud() {
    }

    public static class SmOption {
        public String organization;
        public String appId;
        public String publicKey;
        public String area;
        public String channel;
        public String url;
        public String confUrl;
        public boolean cloudConf;
        public boolean transport;
        public boolean usingHttps;
        public IServerSmidCallback serverIdCallback;
    }

    public interface IServerSmidCallback {
        void onSuccess(String smid);

        void onError(int code);
    }

    /**
     * Only organization, appId and serverIdCallback are read here. The key, area, URLs and
     * transport flags are ignored, unlike the SDK, which uses them to reach its server.
     */
    public static void create(Context context, SmOption option) {
        if (option.organization == null || option.organization.trim().isEmpty()) {
            if (option.serverIdCallback != null) {
                option.serverIdCallback.onError(ERROR_NO_ORGANIZATION);
            }
            return;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        sDeviceId = sha256(option.organization + "|" + option.appId + "|" + androidId);
        if (option.serverIdCallback != null) {
            option.serverIdCallback.onSuccess(sDeviceId);
        }
    }

    /** The smid of the last successful create, or null. */
    public static String getDeviceId() {
        return sDeviceId;
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
