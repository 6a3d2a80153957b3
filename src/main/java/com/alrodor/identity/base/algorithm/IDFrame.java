package com.alrodor.identity.base.algorithm;

/**
 * A frame for the identity face service. type: 0 while capturing the face, 1 afterwards.
 */
public class IDFrame {
    public final byte[] nv21;
    public final int width;
    public final int height;
    public final int angle;
    public final int frameMode;
    public final int type;

    public IDFrame(byte[] nv21, int width, int height, int angle, int frameMode, int type) {
        this.nv21 = nv21;
        this.width = width;
        this.height = height;
        this.angle = angle;
        this.frameMode = frameMode;
        this.type = type;
    }
}
