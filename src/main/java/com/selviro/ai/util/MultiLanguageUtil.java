/*
 * Resolves the app's display language from a saved language and country pair, falling back to the
 * system's first preferred locale when the saved language is empty. The pair is stored through
 * SpUtil, so before SpUtil is initialised nothing is saved and reads mean follow the system.
 * changeLanguage saves a choice and applies it to one context's resources, while attachBaseContext
 * builds a new context carrying the resolved locale.
 */
package com.selviro.ai.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;

import java.util.Locale;

/**
 * 应用内语言：设置保存在 SP（language/country 为空表示跟随系统）
 */
public class MultiLanguageUtil {

    private static final String SP_LANGUAGE = "language_setting_language";
    private static final String SP_COUNTRY = "language_setting_country";

    /**
     * 保存的语言设置；未设置时语言为空，表示跟随系统
     */
    public static Locale getLanguageSetting() {
        if (!SpUtil.getInstance().isInit()) {
            return new Locale("");
        }
        String language = SpUtil.getInstance().getString(SP_LANGUAGE, "");
        String country = SpUtil.getInstance().getString(SP_COUNTRY, "");
        return new Locale(language, country);
    }

    public static void saveLanguageSetting(Locale locale) {
        if (!SpUtil.getInstance().isInit()) {
            return;
        }
        // A null locale stores two empty strings, which means follow the system.
        SpUtil.getInstance().putString(SP_LANGUAGE, locale == null ? "" : locale.getLanguage());
        SpUtil.getInstance().putString(SP_COUNTRY, locale == null ? "" : locale.getCountry());
    }

    /**
     * 系统首选语言
     */
    public static Locale getSysPreferredLocale() {
        LocaleList locales = Resources.getSystem().getConfiguration().getLocales();
        // An empty system list falls back to the JVM default locale.
        return locales.isEmpty() ? Locale.getDefault() : locales.get(0);
    }

    /**
     * 应用当前使用的语言：有设置用设置，否则跟随系统
     */
    public static Locale getAppLocale(Context context) {
        Locale setting = getLanguageSetting();
        if (!setting.getLanguage().isEmpty()) {
            return setting;
        }
        return getSysPreferredLocale();
    }

    public static boolean isChinese(Context context) {
        // Only the language part is compared, so zh_CN and zh_TW both count as Chinese.
        return Locale.CHINESE.getLanguage().equals(getAppLocale(context).getLanguage());
    }

    public static boolean isChinese() {
        return isChinese(ContextUtil.getAppContext());
    }

    /**
     * 切换语言并更新当前 Context 的资源配置（language 为空表示跟随系统）
     */
    public static void changeLanguage(Context context, String language, String country) {
        saveLanguageSetting(new Locale(language, country));
        // The locale is read back rather than built from the arguments, so ("", "") applies the
        // first system locale.
        Locale locale = getAppLocale(context);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        // Only this context's Resources change; the configuration is a copy, so the original
        // object is untouched.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Activity/Service 的 attachBaseContext 中使用，返回带应用语言的 Context
     */
    public static Context attachBaseContext(Context context) {
        Locale locale = getAppLocale(context);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        configuration.setLocales(new LocaleList(locale));
        // The given context is not modified; callers must use the returned one.
        return context.createConfigurationContext(configuration);
    }
}
