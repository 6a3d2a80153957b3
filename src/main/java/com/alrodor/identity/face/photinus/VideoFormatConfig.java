/*
 * Immutable encoder settings; the private constructor limits instances to the presets declared
 * here. frameRate also sets the timestamp spacing, and keyFrameInterval is given in seconds.
 */
package com.alrodor.identity.face.photinus;

public final class VideoFormatConfig {
    // Low: 15 fps, 1 Mbit/s, a key frame every second.
    public static final VideoFormatConfig L = new VideoFormatConfig(15, 1_000_000, 1);

    public final int frameRate;
    public final int bitRate;
    public final int keyFrameInterval;

    private VideoFormatConfig(int frameRate, int bitRate, int keyFrameInterval) {
        this.frameRate = frameRate;
        this.bitRate = bitRate;
        this.keyFrameInterval = keyFrameInterval;
    }
}
