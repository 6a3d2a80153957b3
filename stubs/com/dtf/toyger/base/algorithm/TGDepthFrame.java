// Stands in for the native face algorithm's depth frame; the algorithm stand-in reads none of it.
package com.dtf.toyger.base.algorithm;

import java.nio.ByteBuffer;

public class TGDepthFrame {
    public TGDepthFrame(ByteBuffer data, int width, int height, int angle) {
    }
}
