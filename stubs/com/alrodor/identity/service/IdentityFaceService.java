/*
 * Stand-in for the far/near liveness algorithm, which is not served. It works on the mean luma of
 * each frame: a dark frame is a covered face; while the far/near action runs, each bright frame is
 * the next guidance step.
 */
package com.alrodor.identity.service;

import android.content.Context;
import android.graphics.Bitmap;

import com.alrodor.identity.base.BaseIdentityFaceService;
import com.alrodor.identity.base.IdentityFaceCallback;
import com.alrodor.identity.base.algorithm.IDFaceAttr;
import com.alrodor.identity.base.algorithm.IDFrame;
import com.alrodor.identity.base.algorithm.IdentityAlgConfig;

public class IdentityFaceService extends BaseIdentityFaceService {
    private static final int DARK_LUMA = 40;
    private static final int FAR_STEP = 3;
    private static final int NEAR_STEP = 6;
    private static final int LAST_STEP = 7;

    private IdentityFaceCallback callback;
    private boolean covered;
    private volatile boolean action;
    private volatile int step;

    @Override
    public boolean init(Context context, IdentityAlgConfig config, IdentityFaceCallback callback) {
        this.callback = callback;
        return true;
    }

    @Override
    public void processImage(IDFrame frame) {
        if (callback == null) {
            return;
        }
        int pixels = frame.width * frame.height;
        long sum = 0;
        for (int i = 0; i < pixels; i++) {
            sum += frame.nv21[i] & 0xFF;
        }
        boolean dark = sum < (long) DARK_LUMA * pixels;
        if (dark != covered) {
            covered = dark;
            callback.onFaceStateUpdate(dark ? 101 : 102, new IDFaceAttr());
        }
        if (dark || !action) {
            return;
        }
        int current = ++step;
        if (current == FAR_STEP) {
            callback.onHighQualityFarFrame(lumaBitmap(frame));
        } else if (current == NEAR_STEP) {
            callback.onHighQualityNearFrame(lumaBitmap(frame));
        }
        if (current >= LAST_STEP) {
            action = false;
        }
        callback.onFaceActionComplete(current);
    }

    // A grey bitmap of the frame's luma.
    private static Bitmap lumaBitmap(IDFrame frame) {
        int[] argb = new int[frame.width * frame.height];
        for (int i = 0; i < argb.length; i++) {
            int y = frame.nv21[i] & 0xFF;
            argb[i] = 0xFF000000 | y << 16 | y << 8 | y;
        }
        return Bitmap.createBitmap(argb, frame.width, frame.height, Bitmap.Config.ARGB_8888);
    }

    /** Each start begins again at step 1. */
    @Override
    public void setFarNeatAction(boolean start) {
        if (start) {
            step = 0;
        }
        action = start;
    }

    @Override
    public void reset() {
        step = 0;
    }

    @Override
    public void release() {
        action = false;
        callback = null;
    }
}
