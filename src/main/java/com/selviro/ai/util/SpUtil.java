package com.selviro.ai.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Lazily created singleton. Until init is called, every put and remove does nothing, reads return
 * the given default and contains returns false.
 */
public class SpUtil {

    private static SpUtil instance = null;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private boolean isInit;

    private SpUtil() {
        isInit = false;
    }

    public static SpUtil getInstance() {
        if (instance == null){
            instance = new SpUtil();
        }
        return instance;
    }

    /**
     * The application context is used, so no Activity is held. Calling init again switches to
     * another file and editor.
     */
    public void init(Context context, String name) {
        preferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
        // One editor is kept and reused for every write.
        editor = preferences.edit();
        isInit = true;
    }

    public boolean isInit() {
        return isInit;
    }

    public void putString(String key, String value) {
        if (!isInit) {
            return;
        }
        editor.putString(key, value);
        // apply updates memory at once and writes to disk in the background, so no write failure
        // is reported.
        editor.apply();
    }

    public String getString(String key, String defaultValue) {
        if (!isInit) {
            return defaultValue;
        }
        return preferences.getString(key, defaultValue);
    }

    public void putInt(String key, int value) {
        if (!isInit) {
            return;
        }
        editor.putInt(key, value);
        editor.apply();
    }

    public int getInt(String key, int defaultValue) {
        if (!isInit) {
            return defaultValue;
        }
        return preferences.getInt(key, defaultValue);
    }

    public void putLong(String key, long value) {
        if (!isInit) {
            return;
        }
        editor.putLong(key, value);
        editor.apply();
    }

    public long getLong(String key, long defaultValue) {
        if (!isInit) {
            return defaultValue;
        }
        return preferences.getLong(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        if (!isInit) {
            return;
        }
        editor.putBoolean(key, value);
        editor.apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        if (!isInit) {
            return defaultValue;
        }
        return preferences.getBoolean(key, defaultValue);
    }

    public boolean contains(String key) {
        if (!isInit) {
            return false;
        }
        return preferences.contains(key);
    }

    public void remove(String key) {
        if (!isInit) {
            return;
        }
        editor.remove(key);
        editor.apply();
    }
}
