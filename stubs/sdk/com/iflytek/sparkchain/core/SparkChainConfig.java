// Stand-in for the iFly SparkChain SDK (vendor AAR, not served): init parameters.
package com.iflytek.sparkchain.core;

import com.iflytek.sparkchain.core.common.ApiType;

/**
 * Chained builder in which each setter stores its value and returns this; apiType starts as
 * TYPE_CH, and the other fields stay null or zero.
 */
public class SparkChainConfig {

    String appID;
    String apiKey;
    String apiSecret;
    String uid;
    ApiType apiType = ApiType.TYPE_CH;
    String logPath;
    int logLevel;

    private SparkChainConfig() {
    }

    public static SparkChainConfig builder() {
        return new SparkChainConfig();
    }

    public SparkChainConfig appID(String appID) {
        this.appID = appID;
        return this;
    }

    public SparkChainConfig apiKey(String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    public SparkChainConfig apiSecret(String apiSecret) {
        this.apiSecret = apiSecret;
        return this;
    }

    public SparkChainConfig uid(String uid) {
        this.uid = uid;
        return this;
    }

    public SparkChainConfig apiType(ApiType apiType) {
        this.apiType = apiType;
        return this;
    }

    public SparkChainConfig logPath(String logPath) {
        this.logPath = logPath;
        return this;
    }

    public SparkChainConfig logLevel(int logLevel) {
        this.logLevel = logLevel;
        return this;
    }
}
