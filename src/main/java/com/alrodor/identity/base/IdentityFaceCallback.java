/*
 * Events a face algorithm reports back to its host: frames to process, progress through the
 * guidance steps, the best far and near frames as bitmaps, changes in whether the face is covered,
 * and the final capture result with its code and parameters.
 */
package com.alrodor.identity.base;

import android.graphics.Bitmap;

import com.alrodor.identity.base.algorithm.IDFaceAttr;
import com.alrodor.identity.base.algorithm.IDFrame;

import java.util.Map;

public interface IdentityFaceCallback {
    void processImage(IDFrame frame);

    /** Far/near guidance step done; 7 is the last. */
    void onFaceActionComplete(int steps);

    void preProcess();

    void onHighQualityFarFrame(Bitmap frame);

    void onHighQualityNearFrame(Bitmap frame);

    /** 101: face covered, 102: uncovered again. */
    void onFaceStateUpdate(int state, IDFaceAttr params);

    void handleCaptureCompleted(int captureCode, Map<String, Object> params);
}
