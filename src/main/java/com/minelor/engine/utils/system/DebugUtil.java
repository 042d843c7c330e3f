/*
 * Thin wrappers that pass a tag and message to android.util.Log at each level.
 */
package com.minelor.engine.utils.system;

import android.util.Log;

/**
 * The engine's Java logging, over android.util.Log.
 */
public class DebugUtil {
    public static void LogDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void LogInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void LogWarn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void LogErr(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * The message is the exception's toString, and the exception goes along so its stack trace is
     * logged too.
     */
    public static void LogException(String tag, Exception e) {
        Log.e(tag, e.toString(), e);
    }
}
