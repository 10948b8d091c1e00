/*
 * Debug logging under one fixed tag; String.valueOf turns a null message into "null".
 */
package com.lorvirex.common.util;

import android.util.Log;

/**
 * SDK 日志
 */
public class Logger {

    private static final String TAG = "VelteLioSDK";

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
