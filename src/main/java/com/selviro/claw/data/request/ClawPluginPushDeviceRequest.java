/*
 * Describes a push binding to register: device id, platform, push provider and app id. Gson writes
 * deviceId, pushProvider and appId as device_id, push_provider and app_id. ClawPluginPushDevice
 * reads back these same names and adds a bound flag.
 */
package com.selviro.claw.data.request;

import com.google.gson.annotations.SerializedName;

/**
 * 推送设备绑定请求。
 */
public class ClawPluginPushDeviceRequest {
    @SerializedName("device_id")
    private String deviceId;
    private String platform;
    @SerializedName("push_provider")
    private String pushProvider;
    @SerializedName("app_id")
    private String appId;

    public ClawPluginPushDeviceRequest() {
    }

    public ClawPluginPushDeviceRequest(String deviceId, String platform, String pushProvider, String appId) {
        this.deviceId = deviceId;
        this.platform = platform;
        this.pushProvider = pushProvider;
        this.appId = appId;
    }

    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }

    public String getPlatform() { return platform; }
    public void setPlatform(String platform) { this.platform = platform; }

    public String getPushProvider() { return pushProvider; }
    public void setPushProvider(String pushProvider) { this.pushProvider = pushProvider; }

    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
}
