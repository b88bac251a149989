package com.selviro.claw.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;

import java.util.Locale;

/**
 * 应用语言设置。保存在 SpUtil 的 language_setting（语言标签）；Locale.ROOT（空语言）表示跟随系统。
 */
public class MultiLanguageUtil {
    private static final String KEY_LANGUAGE_SETTING = "language_setting";

    /** 系统首选语言（不受应用设置影响）。 */
    public static Locale getSysPreferredLocale() {
        LocaleList locales = Resources.getSystem().getConfiguration().getLocales();
        return locales.isEmpty() ? Locale.getDefault() : locales.get(0);
    }

    /** 用户选择的语言；未设置时为 Locale.ROOT（跟随系统），从不为 null。 */
    public static Locale getLanguageSetting() {
        String tag = SpUtil.getInstance().getString(KEY_LANGUAGE_SETTING, "");
        return tag == null || tag.isEmpty() ? Locale.ROOT : Locale.forLanguageTag(tag);
    }

    /** null 或空语言保存为跟随系统。 */
    public static void saveLanguageSetting(Locale locale) {
        String tag = locale == null || locale.getLanguage().isEmpty() ? "" : locale.toLanguageTag();
        SpUtil.getInstance().putString(KEY_LANGUAGE_SETTING, tag);
    }

    /** 实际生效的语言：用户设置，跟随系统时为系统首选语言。 */
    public static Locale getAppLocale(Context context) {
        Locale setting = getLanguageSetting();
        return setting.getLanguage().isEmpty() ? getSysPreferredLocale() : setting;
    }

    public static boolean isChinese(Context context) {
        return isChinese();
    }

    public static boolean isChinese() {
        return Locale.CHINESE.getLanguage().equals(getAppLocale(null).getLanguage());
    }

    /** 以生效语言包装 Activity 的 base context。 */
    public static Context attachBaseContext(Context context) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        Locale locale = getAppLocale(context);
        configuration.setLocale(locale);
        configuration.setLocales(new LocaleList(locale));
        return context.createConfigurationContext(configuration);
    }
}
