/*
 * Wraps android.util.Log so every message goes out under the fixed tag QingHua, with the caller's
 * tag prefixed as "tag : message". One static flag, on by default and changed with setDebug, turns
 * all levels on or off together. Each method checks isLoggable before calling the matching Log
 * method, with or without a Throwable.
 */
package com.lantera.qinghua.utils;

import android.util.Log;

/**
 * Log utility
 */
public class LogUtils {
    private static final String TAG = "QingHua";
    private static boolean isDebug = true;
    /**
     * Throws so the class cannot be instantiated, even through reflection.
     */
    private LogUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void setDebug(boolean debug) {
        isDebug = debug;
    }

    public static boolean isDebug() {
        return isDebug;
    }

    /**
     * The level argument is ignored. The result depends only on the flag, so there is no per-level
     * filtering.
     */
    public static boolean isLoggable(int level) {
        return isDebug;
    }

    public static void d(String tag, String message) {
        if (LogUtils.isLoggable(Log.DEBUG)) {
            // e.g. d("Login", "ok") logs "Login : ok" under the tag QingHua.
            Log.d(TAG, tag + " : " + message);
        }
    }

    public static void d(String tag, String message, Throwable exception) {
        if (LogUtils.isLoggable(Log.DEBUG)) {
            Log.d(TAG, tag + " : " + message, exception);
        }
    }

    public static void v(String tag, String message) {
        if (LogUtils.isLoggable(Log.VERBOSE)) {
            Log.v(TAG, tag + " : " + message);
        }
    }

    public static void v(String tag, String message, Throwable exception) {
        if (LogUtils.isLoggable(Log.VERBOSE)) {
            Log.v(TAG, tag + " : " + message, exception);
        }
    }

    public static void i(String tag, String message) {
        if (LogUtils.isLoggable(Log.INFO)) {
            Log.i(TAG, tag + " : " + message);
        }
    }

    public static void i(String tag, String message, Throwable exception) {
        if (LogUtils.isLoggable(Log.INFO)) {
            Log.i(TAG, tag + " : " + message, exception);
        }
    }

    public static void w(String tag, String message) {
        if (LogUtils.isLoggable(Log.WARN)) {
            Log.w(TAG, tag + " : " + message);
        }
    }

    public static void w(String tag, String message, Throwable exception) {
        if (LogUtils.isLoggable(Log.WARN)) {
            Log.w(TAG, tag + " : " + message, exception);
        }
    }

    public static void e(String tag, String message) {
        if (LogUtils.isLoggable(Log.ERROR)) {
            Log.e(TAG, tag + " : " + message);
        }
    }

    public static void e(String tag, String message, Throwable exception) {
        if (LogUtils.isLoggable(Log.ERROR)) {
            Log.e(TAG, tag + " : " + message, exception);
        }
    }
}
