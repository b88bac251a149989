package com.selviro.ai.util;

import android.content.Context;
import android.content.ServiceConnection;

public class ContextUtil {

    private static Context appContext;

    public static void setAppContext(Context context) {
        appContext = context == null ? null : context.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * 解绑服务；未绑定时 unbindService 会抛 IllegalArgumentException，这里忽略
     */
    public static void safeUnbindService(Context context, ServiceConnection connection) {
        if (context == null || connection == null) {
            return;
        }
        try {
            context.unbindService(connection);
        } catch (IllegalArgumentException e) {
            LogUtil.warn("ContextUtil", "unbindService: " + e.getMessage());
        }
    }
}
