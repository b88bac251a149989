// Stand-in for the mPaaS logging adapter (com.mpaas.mas.adapter.api.MPLogger): writes to android.util.Log.
package com.mpaas.mas.adapter.api;

import android.util.Log;

/**
 * Each level goes to android.util.Log; a null message prints as null.
 */
public final class MPLogger {
    private MPLogger() {}

    public static void debug(String tag, String msg) { Log.d(tag, String.valueOf(msg)); }

    public static void info(String tag, String msg) { Log.i(tag, String.valueOf(msg)); }

    public static void warn(String tag, String msg) { Log.w(tag, String.valueOf(msg)); }

    public static void error(String tag, String msg) { Log.e(tag, String.valueOf(msg)); }

    public static void error(String tag, String msg, Throwable error) { Log.e(tag, String.valueOf(msg), error); }
}
