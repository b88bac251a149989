/*
 * Static helpers that read the app's identity and open outside pages: the system app settings, a
 * browser URL, and the policy and agreement pages shown in WebActivity. The system and browser
 * launchers catch a missing target and log it. The web pages are skipped with a warning when no
 * URL is configured.
 */
package com.selviro.ai.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.selviro.ai.R;
import com.selviro.ai.api.CommonApi;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.ui.WebActivity;

public class AppUtil {

    private static final String TAG = "AppUtil";

    /**
     * Never returns null; an empty string stands for no context or no id.
     */
    public static String getAndroidId(Context context) {
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        // The label is resolved by the package manager, so a label resource comes back as its
        // text.
        CharSequence label = context.getPackageManager().getApplicationLabel(info);
        return label == null ? "" : label.toString();
    }

    public static String getAppVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 打开本应用的系统设置页（权限被永久拒绝时让用户手动开启）
     */
    public static void jumpToAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI selects this app's own details page.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.error(TAG, "jumpToAppSettings: " + e.getMessage());
        }
    }

    public static void jumpWebBrowser(Context context, String url) {
        if (StringUtil.isNullOrEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a context that is not an activity, such as the application context, start
        // the browser.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.error(TAG, "jumpWebBrowser: " + e.getMessage());
        }
    }

    public static void jumpPrivacyPolicy(Activity activity) {
        // The URL is chosen by the current language from CommonApi; an empty or null URL only logs
        // a warning in jumpWeb.
        jumpWeb(activity, SettingsManager.getInstance().getPolicyUrl(CommonApi.getLang()),
                activity.getString(R.string.ai_privacy_policy));
    }

    public static void jumpUserAgreement(Activity activity) {
        jumpWeb(activity, SettingsManager.getInstance().getAgreementUrl(CommonApi.getLang()),
                activity.getString(R.string.ai_user_agreement));
    }

    private static void jumpWeb(Activity activity, String url, String title) {
        if (StringUtil.isNullOrEmpty(url)) {
            LogUtil.warn(TAG, "no url for " + title);
            return;
        }
        Intent intent = new Intent(activity, WebActivity.class);
        // WebActivity receives the url, title and is_day_and_night extras under these keys.
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("is_day_and_night", true);
        activity.startActivity(intent);
    }
}
