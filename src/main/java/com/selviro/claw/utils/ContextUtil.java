package com.selviro.claw.utils;

import android.content.Context;

/**
 * 进程级 Application Context，由 FeatureClaw.init 设置。
 */
public class ContextUtil {
    private static Context appContext;

    public static void setAppContext(Context context) {
        appContext = context == null ? null : context.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
