package com.selviro.lib.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The app language chosen in settings. An empty language means "follow the system". Activities
 * take it through attachBaseContext; after a change they are recreated. The application's
 * resources take it at the start and on each change.
 */
public class MultiLanguageUtils {
    private static final String KEY_LANGUAGE = "app_language";
    private static final String KEY_COUNTRY = "app_country";

    public static void changeLanguage(Context context, String language, String country) {
        SpUtil.getInstance().putString(KEY_LANGUAGE, language);
        SpUtil.getInstance().putString(KEY_COUNTRY, country);
        applyToApplication(context.getApplicationContext());
    }

    /**
     * Gives the application's resources the chosen language: services, notifications and view
     * models read their texts through the application context, not through a screen.
     */
    public static void applyToApplication(Context application) {
        Resources resources = application.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(getSaveLanguage());
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * The chosen locale, or the system locale when following the system.
     */
    public static Locale getSaveLanguage() {
        String language = SpUtil.getInstance().getString(KEY_LANGUAGE, "");
        if (StringUtil.isNullOrEmpty(language)) {
            return Resources.getSystem().getConfiguration().getLocales().get(0);
        }
        return new Locale(language, SpUtil.getInstance().getString(KEY_COUNTRY, ""));
    }

    /**
     * The locale the app's texts are shown in: the chosen one, else that of the context.
     */
    public static Locale getAppLocale(Context context) {
        String language = SpUtil.getInstance().getString(KEY_LANGUAGE, "");
        if (StringUtil.isNullOrEmpty(language) && context != null) {
            return context.getResources().getConfiguration().getLocales().get(0);
        }
        return getSaveLanguage();
    }

    public static boolean isChinese(Context context) {
        return Locale.CHINESE.getLanguage().equals(getAppLocale(context).getLanguage());
    }

    /**
     * A context whose resources use the chosen language.
     */
    public static Context attachBaseContext(Context context) {
        String language = SpUtil.getInstance().getString(KEY_LANGUAGE, "");
        if (StringUtil.isNullOrEmpty(language)) {
            return context;
        }
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(getSaveLanguage());
        return context.createConfigurationContext(configuration);
    }
}
