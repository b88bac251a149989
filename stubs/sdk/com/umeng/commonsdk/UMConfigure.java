// Stand-in for the Umeng analytics SDK (not on Maven Central): SDK set-up. init records the app key;
// events sent before init are dropped, as the real SDK does without an app key.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;
    public static final int DEVICE_TYPE_BOX = 2;

    private static volatile String appKey;

    public static void preInit(Context context, String appkey, String channel) {
    }

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        appKey = appkey == null || appkey.isEmpty() ? null : appkey;
    }

    public static boolean isInit() {
        return appKey != null;
    }
}
