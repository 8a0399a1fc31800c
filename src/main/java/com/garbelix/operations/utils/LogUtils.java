package com.garbelix.operations.utils;

import android.util.Log;

/**
 * The operations module's logging: debug and info lines only in debug mode, which the
 * application turns on (see OperationsSDKApplication.readFlag); errors always.
 */
public class LogUtils {

    private static boolean debugModel = false;

    public static void setDebugModel(boolean debug) {
        debugModel = debug;
    }

    public static void d(String tag, String msg) {
        if (debugModel) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (debugModel) Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
