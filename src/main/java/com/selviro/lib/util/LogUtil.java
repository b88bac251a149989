package com.selviro.lib.util;

import android.util.Log;

/**
 * Logcat with one app tag; the caller's tag is put in front of the message.
 */
public class LogUtil {
    private static String appTag = "ElephantNose";

    public static void setLogTag(String tag) {
        if (tag != null && !tag.trim().isEmpty()) {
            appTag = tag;
        }
    }

    public static void debug(String tag, String msg) {
        Log.d(appTag, tag + ": " + msg);
    }

    public static void info(String tag, String msg) {
        Log.i(appTag, tag + ": " + msg);
    }

    public static void error(String tag, String msg) {
        Log.e(appTag, tag + ": " + msg);
    }
}
