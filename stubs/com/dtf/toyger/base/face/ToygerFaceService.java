/*
 * Stands in for the native face algorithm. A colour frame whose mean luma reaches LUMA has a face;
 * a face held for HOLD frames gives the high-quality frame, and RUN more face frames (or
 * finishPhotinus) complete the capture. Callbacks run on the caller's thread.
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
    static final int LUMA = 50, HOLD = 3, RUN = 20;
    static final int NO_FACE = 1, HOLD_STILL = 2, HELD = 11;

    private ToygerFaceCallback cb;
    private boolean ready, done;
    private int held, best[], bestWidth;

    public boolean init(Context context, boolean unused, ToygerFaceCallback callback) {
        cb = callback;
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
        if (cb == null || done) {
            return;
        }
        if (!ready) {
            event(-4);
            return;
        }
        if (colorFrames == null) {
            return;
        }
        for (TGFrame f : colorFrames) {
            int n = f.width * f.height;
            if (f.data == null || f.data.limit() < n * 3 / 2) {
                event(-3);
                continue;
            }
            long sum = 0;
            for (int i = 0; i < n; i++) {
                sum += f.data.get(i) & 0xFF;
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
            int[] px = hit ? argb(f.data, f.width, f.height) : null;
            if (hit) {
                best = px;
                bestWidth = f.width;
            }
            boolean complete = held >= HOLD + RUN;
            done = complete;
            cb.onStateUpdated(state, attr, new HashMap<String, Object>());
            if (hit && cb != null) {
                cb.onHighQualityFrame(Bitmap.createBitmap(px, f.width, f.height, Bitmap.Config.ARGB_8888), attr);
                event(-42);
            }
            if (complete) {
                finish();
            }
            if (cb == null || done) {
                return;
            }
        }
    }

    public void finishPhotinus() {
        if (cb != null && !done && best != null) {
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
        cb = null;
        ready = false;
    }

    private void finish() {
        if (cb == null || best == null) {
            return;
        }
        byte[] rgb = new byte[best.length * 3];
        for (int i = 0; i < best.length; i++) {
            rgb[i * 3] = (byte) (best[i] >> 16);
            rgb[i * 3 + 1] = (byte) (best[i] >> 8);
            rgb[i * 3 + 2] = (byte) best[i];
        }
        cb.onComplete(bestWidth, rgb, null, true);
    }

    private void event(int id) {
        if (cb != null) {
            cb.onEvent(id, new HashMap<String, Object>());
        }
    }

    // NV21 to ARGB pixels, read by absolute index.
    static int[] argb(ByteBuffer b, int w, int h) {
        int n = w * h;
        int[] px = new int[n];
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int y = b.get(j * w + i) & 0xFF;
                int uv = n + (j >> 1) * w + (i & ~1);
                int v = (b.get(uv) & 0xFF) - 128, u = (b.get(uv + 1) & 0xFF) - 128;
                px[j * w + i] = 0xFF000000 | clamp(y + 1.402f * v) << 16
                        | clamp(y - 0.344f * u - 0.714f * v) << 8 | clamp(y + 1.772f * u);
            }
        }
        return px;
    }

    private static int clamp(float x) {
        return x < 0 ? 0 : x > 255 ? 255 : (int) x;
    }
}
