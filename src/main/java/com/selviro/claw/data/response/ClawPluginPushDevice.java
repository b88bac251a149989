/*
 * A push binding as the server records it. Gson reads device_id, push_provider and app_id, the
 * same names that ClawPluginPushDeviceRequest sends.
 */
package com.selviro.claw.data.response;

import com.google.gson.annotations.SerializedName;

/**
 * 服务端记录的推送设备绑定。
 */
public class ClawPluginPushDevice {
    @SerializedName("device_id")
    private String deviceId;
    @SerializedName("push_provider")
    private String pushProvider;
    @SerializedName("app_id")
    private String appId;
    private String platform;
    /**
     * A primitive, so a response without this key reads as false and cannot be told apart from an
     * explicit false.
     */
    private boolean bound;

    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }

    public String getPushProvider() { return pushProvider; }
    public void setPushProvider(String pushProvider) { this.pushProvider = pushProvider; }

    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }

    public String getPlatform() { return platform; }
    public void setPlatform(String platform) { this.platform = platform; }

    public boolean isBound() { return bound; }
    public void setBound(boolean bound) { this.bound = bound; }
}
