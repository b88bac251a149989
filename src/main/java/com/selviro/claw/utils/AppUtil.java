/*
 * Static app helpers. Most open the in-app WebActivity, passing the page in "title" and "url"
 * extras plus optional mode flags. The agreement pages pick their URL from SettingsManager by app
 * language and fall back to English when none is set. Other methods open an external browser,
 * cache the Android ID in a static field, read the package version and label, and build a signed
 * white-noise page URL whose language code comes from getWhiteNoiseLang.
 */
package com.selviro.claw.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.selviro.claw.R;
import com.selviro.claw.constant.Key;
import com.selviro.claw.manager.LoginManager;
import com.selviro.claw.manager.SettingsManager;
import com.selviro.claw.ui.WebActivity;

import java.util.Locale;

public class AppUtil {
    public static final String TAG = "AppUtil";

    /**
     * Process-wide cache filled by the first non-empty lookup in getAndroidId.
     */
    private static String androidId;


    /**
     * 跳转隐私政策
     */
    public static void jumpPrivacyPolicy(Context context) {
        Intent intent = new Intent(context, WebActivity.class);
        Locale locale = MultiLanguageUtil.getAppLocale(context);
        String url = SettingsManager.getInstance().getPolicyUrl(locale.getLanguage());
        // An empty URL for the app language falls back to the English entry, and the English URL
        // is passed on even if it is also empty.
        if (StringUtil.isNullOrEmpty(url)) {
            url = SettingsManager.getInstance().getPolicyUrl(Locale.ENGLISH.getLanguage());
        }
        intent.putExtra("title", context.getString(R.string.ysclaw_privacy_policy));
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * 用户协议
     */
    public static void jumpUserAgreement(Context context) {
        Intent intent = new Intent(context, WebActivity.class);
        Locale locale = MultiLanguageUtil.getAppLocale(context);
        String url = SettingsManager.getInstance().getAgreementUrl(locale.getLanguage());
        if (StringUtil.isNullOrEmpty(url)) {
            url = SettingsManager.getInstance().getAgreementUrl(Locale.ENGLISH.getLanguage());
        }
        intent.putExtra("title", context.getString(R.string.ysclaw_user_agreement));
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * 激活协议
     */
    public static void jumpActiveAgreement(Context context) {
        Intent intent = new Intent(context, WebActivity.class);
        Locale locale = MultiLanguageUtil.getAppLocale(context);
        String url = SettingsManager.getInstance().getActiveAgreementUrl(locale.getLanguage());
        if (StringUtil.isNullOrEmpty(url)) {
            url = SettingsManager.getInstance().getActiveAgreementUrl(Locale.ENGLISH.getLanguage());
        }
        intent.putExtra("title", context.getString(R.string.ysclaw_activation_agreement));
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * APP内部跳转WEB页面
     */
    public static void jumpInnerWeb(Context context, String title, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * Same as the three-argument form, plus the is_day_and_night flag for WebActivity.
     */
    public static void jumpInnerWeb(Context context, String title, String url, boolean is_day_and_night) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("is_day_and_night", is_day_and_night);
        context.startActivity(intent);
    }


    /**
     * Same page launch, with is_transparent_mode always set to true.
     */
    public static void jumpInnerWebTransparentMode(Context context, String title, String url) {
        Intent intent = new Intent(context, WebActivity.class);

        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("is_transparent_mode", true);
        context.startActivity(intent);
    }

    /**
     * 跳转APP之外WEB页面
     */
    public static void jumpWebBrowser(Context context, String url) {
        // A null or empty URL does nothing, and the try/catch stops a missing browser from
        // crashing the caller.
        if (StringUtil.isNullOrEmpty(url)) return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.error(TAG, "jumpWebBrowser Exception");
        }
    }


    public static String getAndroidId(Context context) {
        if (context == null) return null;
        // The lookup is repeated while the cache is empty, so an empty result is retried on the
        // next call.
        if (StringUtil.isNullOrEmpty(androidId)) {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return androidId;
    }

    public static String getAppVersionName(Context context) {
        // Stays "" when the package lookup fails.
        String versionName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.error(TAG, "Package name not found " + e.getMessage());
        }
        return versionName;
    }

    public static String getAppName(Context context) {
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }

    public static String getWhiteNoiseWebUrl(Context context) {
        // Sends an empty userId when no one is logged in.
        String userIdTemp = LoginManager.getInstance().isLogin() ? LoginManager.getInstance().getUserInfo().getUid() : "";
        // The timestamp in seconds appears both as a query parameter and inside the signed text,
        // so both come from this one value.
        long timestampTemp = System.currentTimeMillis() / 1000;
        StringBuilder url = new StringBuilder();
        url.append("https://sleep.appvendor.example/web/?userId=").append(userIdTemp)
                .append("&lang=").append(getWhiteNoiseLang(context))
                .append("&theme=").append(ThemeUtil.isDarkMode(context) ? "black" : "white")
                .append("&timestamp=").append(timestampTemp)
                .append("&connect=1&sign=").append(SecretUtil.genHmacSha1(Key.getServiceKey() + timestampTemp, Key.getServiceKey()));

        LogUtil.debug(TAG, "getWhiteNoiseWebUrl = " + url);
        return url.toString();
    }

    public static String getWhiteNoiseLang(Context context) {
        Locale locale = MultiLanguageUtil.getAppLocale(context);
        // Falls back from the app locale to the system preferred locale, then to English, so the
        // code below always has a locale.
        if (locale == null) locale = MultiLanguageUtil.getSysPreferredLocale();
        if (locale == null) locale = Locale.ENGLISH;
        String lang;
        // Locale.equals compares language and country, so only zh_TW becomes "zh-Hant". For
        // example, zh_HK falls through to the plain language "zh".
        if (Locale.TRADITIONAL_CHINESE.equals(locale)) {
            lang = "zh-Hant";
        } else if ("id".equalsIgnoreCase(locale.getLanguage())) {
            lang = "in";
        } else if ("ara".equalsIgnoreCase(locale.getLanguage())) {
            lang = "ar";
        } else {
            lang = locale.getLanguage();
        }
        return lang;
    }

    /**
     * 信息清单
     */
    public static void jumpInfoListPage(Context context) {
        Intent intent = new Intent(context, WebActivity.class);
        String url;
        // Chinese app languages get the zh page and every other language gets the en page.
        if (MultiLanguageUtil.isChinese(context)) {
            url = "https://aitrans.appvendor.example/index.php/home/web/inventory?lang=zh";
        } else {
            url = "https://aitrans.appvendor.example/index.php/home/web/inventory?lang=en";
        }
        intent.putExtra("title", context.getString(R.string.ysclaw_info_list));
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * SDK清单
     */
    public static void jumpSDKListPage(Context context) {
        Intent intent = new Intent(context, WebActivity.class);
        String url;
        if (MultiLanguageUtil.isChinese(context)) {
            url = "https://aitrans.appvendor.example/index.php/home/web/information?lang=zh";
        } else {
            url = "https://aitrans.appvendor.example/index.php/home/web/information?lang=en";
        }
        intent.putExtra("title", context.getString(R.string.ysclaw_sdk_list));
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

}
