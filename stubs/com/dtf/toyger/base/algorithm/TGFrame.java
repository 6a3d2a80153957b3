// Stands in for the native face algorithm's colour frame (NV21 bytes).
package com.dtf.toyger.base.algorithm;

import java.nio.ByteBuffer;

public class TGFrame {
    public final ByteBuffer data;
    public final int width;
    public final int height;

    public TGFrame(ByteBuffer data, int width, int height, int angle, int frameMode, int frameType) {
        this.data = data;
        this.width = width;
        this.height = height;
    }
}
