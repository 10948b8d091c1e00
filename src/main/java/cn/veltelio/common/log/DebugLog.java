/*
 * Writes debug-level log lines under a fixed tag. String.valueOf turns a null message into "null".
 */
package cn.veltelio.common.log;

import android.util.Log;

/**
 * SDK调试日志
 */
public final class DebugLog {
    private static final String TAG = "MagicWindow";

    private DebugLog() {
    }

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
