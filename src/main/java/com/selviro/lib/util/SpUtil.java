/*
 * Process-wide wrapper around one SharedPreferences file. getInstance hands out a single lazily
 * built object, init binds it to a named private file, and every getter and setter checks that
 * binding first.
 */
package com.selviro.lib.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Shared preferences of the app. Until init is called, writes do nothing and reads return the
 * given default.
 */
public class SpUtil {
    private static SpUtil instance;

    private SharedPreferences preferences;

    private SpUtil() {
    }

    /**
     * synchronized stops two threads from each building an instance on the first call.
     */
    public static synchronized SpUtil getInstance() {
        if (instance == null) {
            instance = new SpUtil();
        }
        return instance;
    }

    public void init(Context context, String name) {
        // The application context keeps the preferences from holding on to the caller; calling
        // init again sends all later reads and writes to the new file.
        preferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        if (preferences == null) return;
        // apply updates the in-memory copy at once and writes to disk in the background, so a read
        // right after already sees the value.
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return preferences == null ? defaultValue : preferences.getString(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        if (preferences == null) return;
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences == null ? defaultValue : preferences.getBoolean(key, defaultValue);
    }

    public void remove(String key) {
        if (preferences == null) return;
        preferences.edit().remove(key).apply();
    }
}
