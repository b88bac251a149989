/*
 * Builds a device identity from a host-supplied config and opens an H5 page for it in WebActivity.
 * getDeviceInfo checks that the config has an app id, takes the device id from the config or else
 * from AuthHub, and answers through its callback before returning. openAiUI turns that identity
 * into query parameters on the page address and starts the activity. The page address is static
 * and shared by every caller, while the config lives on the single instance.
 */
package com.selviro.ai.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.selviro.ai.auth.AuthHub;
import com.selviro.ai.data.ChinaMobileAiConfig;
import com.selviro.ai.ui.WebActivity;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.StringUtil;

/**
 * 中国移动 AI：宿主配置应用参数后，以当前设备身份打开中国移动 AI 的 H5 页面
 */
public class ChinaMobileAiManager {

    private static final String TAG = "ChinaMobileAiManager";

    /**
     * Query parameters are appended after a literal "?", so the address set here should carry none
     * of its own.
     */
    private static String pageUrl = "https://cmcc-ai.example/h5/index.html";

    private Context context;
    private ChinaMobileAiConfig config;

    /**
     * 中国移动 AI 页面上的设备身份
     */
    public static class DeviceInfo {
        private final String deviceId;
        private final String appId;
        private final String configNo;

        DeviceInfo(String deviceId, String appId, String configNo) {
            this.deviceId = deviceId;
            this.appId = appId;
            this.configNo = configNo;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getAppId() {
            return appId;
        }

        public String getConfigNo() {
            return configNo;
        }
    }

    public interface IDeviceInfoCallback {
        void onResult(DeviceInfo deviceInfo, Exception exception);
    }

    private ChinaMobileAiManager() {
    }

    private static final class SingleTon {
        private static final ChinaMobileAiManager instance = new ChinaMobileAiManager();
    }

    public static ChinaMobileAiManager getInstance() {
        return SingleTon.instance;
    }

    /**
     * 设置中国移动 AI 页面地址
     */
    public static void setPageUrl(String url) {
        pageUrl = url;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setConfig(ChinaMobileAiConfig config) {
        this.config = config;
    }

    public ChinaMobileAiConfig getConfig() {
        return config;
    }

    /**
     * 配置编号（设置页展示）；未配置时为空字符串
     */
    public String getAiConfigNo() {
        return config == null ? "" : StringUtil.nullToEmpty(config.getConfigNo());
    }

    /**
     * 由配置得到设备身份：配置缺少应用 id 时返回异常；设备 id 未配置时使用当前耳机的 MAC
     */
    public void getDeviceInfo(ChinaMobileAiConfig config, IDeviceInfoCallback callback) {
        // With no callback there is nowhere to report a result, so nothing happens.
        if (callback == null) {
            return;
        }
        // Each later path calls the callback exactly once, with either a DeviceInfo or an
        // exception and never both. The device-id lookup is skipped when the app id is missing.
        if (config == null || StringUtil.isNullOrEmpty(config.getAppId())) {
            callback.onResult(null, new IllegalStateException("China Mobile AI is not configured"));
            return;
        }
        String deviceId = config.getDeviceId();
        // A device id set in the config wins; AuthHub is consulted only when that id is null or
        // empty.
        if (StringUtil.isNullOrEmpty(deviceId)) {
            deviceId = AuthHub.getInstance().getDeviceId();
        }
        if (StringUtil.isNullOrEmpty(deviceId)) {
            callback.onResult(null, new IllegalStateException("No device id"));
            return;
        }
        callback.onResult(new DeviceInfo(deviceId, config.getAppId(), config.getConfigNo()), null);
    }

    public void openAiUI(Activity activity, String title, DeviceInfo deviceInfo) {
        if (activity == null || deviceInfo == null) {
            return;
        }
        // Each value is percent-encoded, so a device id such as "a b&c" becomes "a%20b%26c" and
        // cannot split the query.
        String url = pageUrl + "?appId=" + Uri.encode(deviceInfo.getAppId())
                + "&deviceId=" + Uri.encode(deviceInfo.getDeviceId())
                + "&configNo=" + Uri.encode(StringUtil.nullToEmpty(deviceInfo.getConfigNo()));
        LogUtil.debug(TAG, "openAiUI " + url);
        Intent intent = new Intent(activity, WebActivity.class);
        // The receiving side reads extras by key, so these strings must match the ones WebActivity
        // looks up.
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("is_day_and_night", true);
        activity.startActivity(intent);
    }
}
