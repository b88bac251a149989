// Stand-in for the mPaaS built-in clear-data white lists (DefaultWhiteList): the framework's own
// SharedPreferences and database names kept when app data is cleared. Each call returns a new mutable list.
package com.alipay.mobile.quinox.mpaas.wrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class DefaultWhiteList {
    private DefaultWhiteList() {}

    public static List<String> getSpWhiteList() {
        return new ArrayList<>(Arrays.asList("mpaas_settings", "mpaas_device_id"));
    }

    public static List<String> getDbWhiteList() {
        return new ArrayList<>(Arrays.asList("mpaas_rpc_cache.db"));
    }
}
