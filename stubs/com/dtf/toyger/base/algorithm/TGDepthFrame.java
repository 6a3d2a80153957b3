// Stands in for the native face algorithm's depth frame.
package com.dtf.toyger.base.algorithm;

import java.nio.ByteBuffer;

public class TGDepthFrame {
    public final ByteBuffer data;
    public final int width, height, angle;

    public TGDepthFrame(ByteBuffer data, int width, int height, int angle) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.angle = angle;
    }
}
