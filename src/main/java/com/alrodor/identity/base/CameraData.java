/*
 * Wraps one NV21 preview frame with its size and a settable rotation. It presents the frame
 * through colour and depth accessors, where the depth accessors always return null or 0 and the
 * preview size is always the colour size.
 */
package com.alrodor.identity.base;

import android.graphics.ImageFormat;

import java.nio.ByteBuffer;

/**
 * One preview frame: an NV21 colour image; the camera has no depth stream.
 */
public class CameraData {
    /**
     * Public and not final, so it can be replaced after construction; getColorData reads whatever
     * it holds at call time and returns null once it is null.
     */
    public byte[] nv21;
    private final int colorWidth;
    private final int colorHeight;
    /**
     * Stays 0 until setRotateAngle is called, and nothing here checks the range of the value.
     */
    private int rotateAngle;

    public CameraData(byte[] nv21, int width, int height) {
        this.nv21 = nv21;
        this.colorWidth = width;
        this.colorHeight = height;
    }

    /** A new array-backed buffer over nv21 on each call. */
    public ByteBuffer getColorData() {
        return nv21 == null ? null : ByteBuffer.wrap(nv21);
    }

    public int getColorWidth() {
        return colorWidth;
    }

    public int getColorHeight() {
        return colorHeight;
    }

    public int getColorFrameMode() {
        return ImageFormat.NV21;
    }

    /**
     * Always null, and both depth sizes are always 0, so a caller must treat depth as absent
     * rather than expect an empty buffer.
     */
    public ByteBuffer getDepthData() {
        return null;
    }

    public int getDepthWidth() {
        return 0;
    }

    public int getDepthHeight() {
        return 0;
    }

    // The colour frame is the preview frame.
    public int getPreviewWidth() {
        return colorWidth;
    }

    public int getPreviewHeight() {
        return colorHeight;
    }

    public int getRotateAngle() {
        return rotateAngle;
    }

    public void setRotateAngle(int rotateAngle) {
        this.rotateAngle = rotateAngle;
    }
}
