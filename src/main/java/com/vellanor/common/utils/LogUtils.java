/*
 * Writes debug messages to logcat under one fixed tag.
 */
package com.vellanor.common.utils;

import android.util.Log;

/**
 * Debug log.
 */
public class LogUtils {
    private static final String TAG = "LogUtils";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
