/*
 * Maps each level to the android.util.Log priority that RecordService passes to Log.println.
 */
package com.alrodor.identity.platform.log;

import android.util.Log;

public enum RecordLevel {
    LOG_ERROR(Log.ERROR), LOG_INFO(Log.INFO), LOG_DEBUG(Log.DEBUG);

    final int priority;

    RecordLevel(int priority) {
        this.priority = priority;
    }
}
