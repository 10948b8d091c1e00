/*
 * Warning and error logging under the same fixed tag as DebugLog, with null messages printed as
 * "null".
 */
package cn.veltelio.common.log;

import android.util.Log;

/**
 * SDK日志
 */
public final class Logger {
    private static final String TAG = "MagicWindow";

    private Logger() {
    }

    public static void warn(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
