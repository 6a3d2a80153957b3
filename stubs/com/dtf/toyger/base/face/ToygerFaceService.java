/*
 * Stands in for the native face algorithm. A colour frame whose mean luma reaches LUMA has a face;
 * a face held for HOLD frames gives the high-quality frame (a grey image of its luma), and RUN more
 * face frames (or finishPhotinus) complete the capture. Callbacks run on the caller's thread.
 */
package com.dtf.toyger.base.face;

import android.content.Context;
import android.graphics.Bitmap;

import com.dtf.toyger.base.algorithm.TGDepthFrame;
import com.dtf.toyger.base.algorithm.TGFrame;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ToygerFaceService {
    static final int LUMA = 50;
    static final int HOLD = 3;
    static final int RUN = 20;
    static final int NO_FACE = 1;
    static final int HOLD_STILL = 2;
    static final int HELD = 11;

    private ToygerFaceCallback callback;
    private boolean ready;
    private boolean done;
    private int held;
    private int[] best;
    private int bestWidth;

    public boolean init(Context context, boolean unused, ToygerFaceCallback callback) {
        this.callback = callback;
        reset();
        return callback != null;
    }

    public boolean config(Map<String, Object> params) {
        if (params == null || params.get("camera_config") == null) {
            return false;
        }
        Object key = params.get("pubkey");
        ready = key != null && !key.toString().trim().isEmpty();
        if (!ready) {
            event(-2);
        }
        return true;
    }

    public void processImage(List<TGFrame> colorFrames, TGDepthFrame depth) {
        if (callback == null || done) {
            return;
        }
        if (!ready) {
            event(-4);
            return;
        }
        for (TGFrame frame : colorFrames) {
            int n = frame.width * frame.height;
            if (frame.data == null || frame.data.limit() < n * 3 / 2) {
                event(-3);
                continue;
            }
            long sum = 0;
            for (int i = 0; i < n; i++) {
                sum += frame.data.get(i) & 0xFF;
            }
            ToygerFaceAttr attr = new ToygerFaceAttr();
            attr.hasFace = n > 0 && sum >= (long) LUMA * n;
            ToygerFaceState state = new ToygerFaceState();
            boolean hit = false;
            if (attr.hasFace) {
                held++;
                hit = held == HOLD;
                state.messageCode = held < HOLD ? HOLD_STILL : HELD;
                state.staticMessage = hit ? 6 : 0;
            } else {
                state.messageCode = NO_FACE;
                state.staticMessage = held >= HOLD ? 1 : 0;
                held = 0;
            }
            int[] pixels = hit ? grey(frame.data, n) : null;
            if (hit) {
                best = pixels;
                bestWidth = frame.width;
            }
            boolean complete = held >= HOLD + RUN;
            done = complete;
            callback.onStateUpdated(state, attr, new HashMap<String, Object>());
            if (hit) {
                callback.onHighQualityFrame(Bitmap.createBitmap(pixels, frame.width, frame.height, Bitmap.Config.ARGB_8888), attr);
                event(-42);
            }
            if (complete) {
                finish();
            }
            if (done) {
                return;
            }
        }
    }

    public void finishPhotinus() {
        if (callback != null && !done && best != null) {
            done = true;
            finish();
        }
    }

    public void reset() {
        held = 0;
        done = false;
        best = null;
    }

    public void retry(int retryCount) {
        reset();
    }

    public void release() {
        callback = null;
        ready = false;
    }

    private void finish() {
        if (callback == null || best == null) {
            return;
        }
        byte[] rgb = new byte[best.length * 3];
        for (int i = 0; i < best.length; i++) {
            rgb[i * 3] = (byte) (best[i] >> 16);
            rgb[i * 3 + 1] = (byte) (best[i] >> 8);
            rgb[i * 3 + 2] = (byte) best[i];
        }
        callback.onComplete(bestWidth, rgb, null, true);
    }

    private void event(int id) {
        if (callback != null) {
            callback.onEvent(id, new HashMap<String, Object>());
        }
    }

    // Grey ARGB pixels of the frame's luma, read by absolute index.
    private static int[] grey(ByteBuffer data, int n) {
        int[] pixels = new int[n];
        for (int i = 0; i < n; i++) {
            int y = data.get(i) & 0xFF;
            pixels[i] = 0xFF000000 | y << 16 | y << 8 | y;
        }
        return pixels;
    }
}
