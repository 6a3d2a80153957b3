/*
 * Process-wide singleton whose methods all lock the instance. It keeps the most recent frame, a
 * rolling window of face attributes, and a snapshot of the frame. setImageData must run before
 * shouldUseContent for a given frame, or the snapshot holds the previous frame or nothing.
 */
package com.alrodor.identity.face;

import com.dtf.toyger.base.face.ToygerFaceAttr;

import java.util.ArrayDeque;

/**
 * Latest camera frame, recent face attributes, and the final image: the latest frame at the
 * last update that saw a face.
 */
public final class ZIMFinallImage {
    private static final ZIMFinallImage INSTANCE = new ZIMFinallImage();
    /**
     * Cap on the attribute window; once it is full, each add evicts the oldest entry.
     */
    private static final int MAX_ATTRS = 10;

    public static final class Frame {
        public final byte[] nv21;
        public final int width;
        public final int height;
        public final int angle;

        Frame(byte[] nv21, int width, int height, int angle) {
            this.nv21 = nv21;
            this.width = width;
            this.height = height;
            this.angle = angle;
        }
    }

    private final ArrayDeque<ToygerFaceAttr> attrs = new ArrayDeque<>();
    private Frame latest;
    private Frame finalImage;

    public static ZIMFinallImage getInstance() {
        return INSTANCE;
    }

    public synchronized void setImageData(byte[] nv21, int width, int height, int angle) {
        // Stores the array reference without copying it, so the camera's later writes change
        // latest until shouldUseContent clones it.
        latest = new Frame(nv21, width, height, angle);
    }

    public synchronized void addAttrToArray(ToygerFaceAttr attr) {
        // With ten entries held, the eleventh add first drops the oldest, so the window always
        // holds the ten most recent attributes.
        if (attrs.size() == MAX_ATTRS) {
            attrs.removeFirst();
        }
        attrs.addLast(attr);
    }

    public synchronized void shouldUseContent(ToygerFaceAttr attr) {
        // An attr without a face, or no frame yet, leaves the previous snapshot in place; attr
        // itself must not be null.
        if (attr.hasFace && latest != null) {
            // Copy, as the camera may reuse the array.
            finalImage = new Frame(latest.nv21.clone(), latest.width, latest.height, latest.angle);
        }
    }

    /**
     * Returns the same Frame object on every call until the next snapshot, and null until the
     * first one is taken.
     */
    public synchronized Frame getFinalImage() {
        return finalImage;
    }
}
