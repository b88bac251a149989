// Stand-in for the Umeng common SDK configuration (com.umeng.commonsdk.UMConfigure): remembers the app
// key and channel; analytics events are accepted only after init.
package com.umeng.commonsdk;

import android.content.Context;

public final class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    public static final int DEVICE_TYPE_BOX = 2;

    private static volatile String appKey;
    private static volatile String channel;
    private static volatile boolean initialized;

    private UMConfigure() {}

    public static void preInit(Context context, String key, String channelName) {
        appKey = key;
        channel = channelName;
    }

    public static void init(Context context, String key, String channelName, int deviceType, String pushSecret) {
        appKey = key;
        channel = channelName;
        initialized = context != null && key != null && !key.isEmpty();
    }

    public static boolean isInit() { return initialized; }

    public static String getAppKey() { return appKey; }

    public static String getChannel() { return channel; }
}
