/*
 * Singleton that writes each event as one log line under one tag, at the level's priority.
 */
package com.alrodor.identity.platform.log;

import android.util.Log;

/** Records the face screen's events to the log. */
public final class RecordService {
    private static final String TAG = "RecordService";
    private static final RecordService INSTANCE = new RecordService();

    private RecordService() {
    }

    public static RecordService getInstance() {
        return INSTANCE;
    }

    /** keyValues: key, value, key, value, ... */
    public void recordEvent(RecordLevel level, String event, String... keyValues) {
        StringBuilder sb = new StringBuilder(event);
        // Walks the pairs two at a time, and an odd count leaves the last key bare.
        // ("start","a","1","b") gives "start a=1 b".
        for (int i = 0; i < keyValues.length; i += 2) {
            sb.append(' ').append(keyValues[i]);
            if (i + 1 < keyValues.length) {
                sb.append('=').append(keyValues[i + 1]);
            }
        }
        Log.println(level.priority, TAG, sb.toString());
    }

    public void recordException(Throwable t) {
        // Logs at error level with the stack trace.
        Log.e(TAG, "exception", t);
    }
}
