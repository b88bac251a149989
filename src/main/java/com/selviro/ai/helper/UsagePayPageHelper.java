/*
 * Starts WebMsUsagePayActivity with a URL made from HOME_URL_START plus device id, license and app
 * language query parameters. The intent also carries a title taken from a string resource and the
 * boolean extra is_day_and_night.
 */
package com.selviro.ai.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.selviro.ai.R;
import com.selviro.ai.api.CommonApi;
import com.selviro.ai.auth.AuthHub;
import com.selviro.ai.ui.WebMsUsagePayActivity;
import com.selviro.ai.util.StringUtil;

/**
 * 打开用量充值页面（当前设备的 mac 与 license 作为页面参数）
 */
public class UsagePayPageHelper {

    public static void jumpUsagePayPage(Activity activity) {
        // A null or finishing activity returns before any URL or intent is built.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Device id and license pass through nullToEmpty and then Uri.encode, so missing values
        // become empty parameters. The lang value from CommonApi.getLang is appended without
        // encoding.
        String url = WebMsUsagePayActivity.HOME_URL_START
                + "?mac=" + Uri.encode(StringUtil.nullToEmpty(AuthHub.getInstance().getDeviceId()))
                + "&license=" + Uri.encode(StringUtil.nullToEmpty(AuthHub.getInstance().getLicense()))
                + "&lang=" + CommonApi.getLang();
        Intent intent = new Intent(activity, WebMsUsagePayActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", activity.getString(R.string.ysai_go_recharge));
        intent.putExtra("is_day_and_night", true);
        activity.startActivity(intent);
    }
}
