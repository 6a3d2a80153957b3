/*
 * Collects the colour buffers of a list of frames in their order.
 */
package com.alrodor.identity.base.utils;

import com.alrodor.identity.base.CameraData;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public final class CameraUtil {
    private CameraUtil() {
    }

    /** The frames' colour buffers, in order. */
    public static List<ByteBuffer> toBufferList(List<CameraData> frames) {
        // A null list throws. A frame whose nv21 is null adds a null entry, and every other buffer
        // wraps that frame's array without copying it.
        List<ByteBuffer> buffers = new ArrayList<>(frames.size());
        for (CameraData frame : frames) {
            buffers.add(frame.getColorData());
        }
        return buffers;
    }
}
