// Stand-in for the mPaaS gateway settings reader (ReadSettingServerUrl): the manifest meta-data mobilegw.url.
package com.alipay.mobile.common.transport.utils;

import android.content.Context;

public final class ReadSettingServerUrl {
    private static final ReadSettingServerUrl INSTANCE = new ReadSettingServerUrl();

    private ReadSettingServerUrl() {}

    public static ReadSettingServerUrl getInstance() { return INSTANCE; }

    public String getGWFURL(Context context) {
        return MpaasPropertiesUtil.getKeyFromManifest(context, "mobilegw.url");
    }
}
