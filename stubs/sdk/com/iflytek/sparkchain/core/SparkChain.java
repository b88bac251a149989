// Stand-in for the iFly SparkChain SDK (vendor AAR, not served): SDK entry. init checks that
// credentials are present (18000 "invalid parameter" otherwise); engines refuse to start before it.
package com.iflytek.sparkchain.core;

import android.content.Context;

public class SparkChain {

    public static final int ERR_INVALID_PARAM = 18000;
    public static final int ERR_NOT_INIT = 18001;

    private static final SparkChain inst = new SparkChain();

    private volatile SparkChainConfig config;

    public static SparkChain getInst() {
        return inst;
    }

    public int init(Context context, SparkChainConfig config) {
        if (context == null || config == null || isEmpty(config.appID) || isEmpty(config.apiKey) || isEmpty(config.apiSecret)) {
            return ERR_INVALID_PARAM;
        }
        this.config = config;
        return 0;
    }

    public int unInit() {
        config = null;
        return 0;
    }

    public boolean isInit() {
        return config != null;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
