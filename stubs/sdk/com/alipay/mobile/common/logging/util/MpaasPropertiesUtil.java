// Stand-in for the mPaaS logging settings reader (com.alipay.mobile.common.logging.util.MpaasPropertiesUtil):
// reads <meta-data> values of the application.
package com.alipay.mobile.common.logging.util;

import android.content.Context;

public final class MpaasPropertiesUtil {
    private MpaasPropertiesUtil() {}

    public static String getKeyFromManifest(Context context, String key) {
        return com.alipay.mobile.common.transport.utils.MpaasPropertiesUtil.getKeyFromManifest(context, key);
    }
}
