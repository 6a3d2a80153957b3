/*
 * Thin static wrapper over android.util.Log: d logs under the caller's tag, while e always logs
 * under the fixed tag.
 */
package com.alrodor.identity.base.log;

import android.util.Log;

public final class xLogger {
    private static final String TAG = "xLogger";

    private xLogger() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
