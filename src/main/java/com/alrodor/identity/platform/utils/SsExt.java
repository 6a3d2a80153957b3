/*
 * Writes monitoring points to the log at info level; QMConstants holds the point names.
 */
package com.alrodor.identity.platform.utils;

import android.util.Log;

import java.util.Map;

/** Monitoring points, marked in the log. */
public final class SsExt {
    private static final String TAG = "SsExt";

    private SsExt() {
    }

    public static void logPoint(String point, Map<String, String> ext) {
        // The map prints through Map.toString, for example "face_complete {k=v}", and a null map
        // logs the point alone.
        Log.i(TAG, ext == null ? point : point + " " + ext);
    }

    public static final class QMConstants {
        public static final String QM_FACE_COMPLETE = "face_complete";
        public static final String QM_GET_HIGH_QUALITY_FRAME = "get_high_quality_frame";
        public static final String QM_SET_HIGH_QUALITY_FRAME = "set_high_quality_frame";

        private QMConstants() {
        }
    }
}
