/*
 * Wraps android.util.Log so that nothing is printed unless BuildConfig.LOG_DEBUG is true. Calls
 * without a tag use "juer".
 */
package com.obnetia.juer.utils;

import android.util.Log;

import com.obnetia.juer.BuildConfig;

/**
 * 日志工具: silent unless BuildConfig.LOG_DEBUG is set.
 */
public class LogUtils {
    private static final String TAG = "juer";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" instead of handing null on to
        // Log.
        if (BuildConfig.LOG_DEBUG) Log.d(tag, String.valueOf(msg));
    }

    public static void v(String msg) {
        if (BuildConfig.LOG_DEBUG) Log.v(TAG, String.valueOf(msg));
    }

    public static void t(String tag, String msg) {
        // t logs at info level.
        if (BuildConfig.LOG_DEBUG) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (BuildConfig.LOG_DEBUG) Log.w(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (BuildConfig.LOG_DEBUG) Log.e(tag, String.valueOf(msg));
    }
}
