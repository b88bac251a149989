// Stand-in for the mPaaS manifest settings reader (MpaasPropertiesUtil): reads <meta-data> values.
package com.alipay.mobile.common.transport.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class MpaasPropertiesUtil {
    private MpaasPropertiesUtil() {}

    public static String getWorkspaceId(Context context) { return getKeyFromManifest(context, "workspaceId"); }

    public static String getAppId(Context context) { return getKeyFromManifest(context, "appId"); }

    public static String getKeyFromManifest(Context context, String key) {
        if (context == null) return "";
        try {
            ApplicationInfo info = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null) return "";
            Object value = info.metaData.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return "";
        }
    }
}
