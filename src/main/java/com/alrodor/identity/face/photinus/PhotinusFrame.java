/*
 * Shares the caller's byte array; PhotinusEmulator writes the first frame's rotation into its
 * metadata.
 */
package com.alrodor.identity.face.photinus;

// One NV21 preview frame for the colour-flash check.
public class PhotinusFrame {
    public final byte[] bytes;
    public int rotation;

    public PhotinusFrame(byte[] bytes) {
        this.bytes = bytes;
    }
}
