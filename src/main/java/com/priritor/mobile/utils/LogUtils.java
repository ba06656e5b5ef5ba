/*
 * Passes every call straight to android.util.Log with the same tag and message; the three-argument
 * e also logs the throwable's stack trace.
 */
package com.priritor.mobile.utils;

import android.util.Log;

/**
 * Thin wrapper over {@link Log} used across the app.
 */
public class LogUtils {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
