package com.selviro.lib.util;

import android.content.Context;

/**
 * Holds the application context for code that has no Context of its own. Set once by the
 * Application in onCreate.
 */
public class ContextUtil {
    private static Context appContext;

    public static void init(Context context) {
        // Only the application context is kept, so no Activity stays referenced.
        appContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
