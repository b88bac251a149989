/*
 * Holds four String settings for one AI service configuration, set and read through plain
 * accessors with no validation.
 */
package com.selviro.ai.data;

/**
 * 中国移动 AI 配置
 */
public class ChinaMobileAiConfig {

    private String appId;
    private String appKey;
    private String deviceId;
    private String configNo;

    /**
     * Only a no-argument constructor exists, so any field that is never set stays null.
     */
    public ChinaMobileAiConfig() {
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getConfigNo() {
        return configNo;
    }

    public void setConfigNo(String configNo) {
        this.configNo = configNo;
    }

    @Override
    public String toString() {
        // All fields are concatenated as they are, so unset ones print as null.
        return "ChinaMobileAiConfig{" +
                "appId=" + appId +
                ", appKey=" + appKey +
                ", deviceId=" + deviceId +
                ", configNo=" + configNo +
                '}';
    }
}
