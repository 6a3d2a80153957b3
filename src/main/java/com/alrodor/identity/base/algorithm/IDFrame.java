/*
 * Immutable holder of a frame's bytes and size. The array is the caller's own, kept by reference,
 * so later writes to it show through this object.
 */
package com.alrodor.identity.base.algorithm;

/**
 * A frame for the identity face service: the NV21 bytes and their size.
 */
public class IDFrame {
    public final byte[] nv21;
    public final int width;
    public final int height;

    public IDFrame(byte[] nv21, int width, int height, int angle, int frameMode, int type) {
        this.nv21 = nv21;
        this.width = width;
        this.height = height;
    }
}
