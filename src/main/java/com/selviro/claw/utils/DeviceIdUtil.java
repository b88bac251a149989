package com.selviro.claw.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * Helper class to retrieve the device's Android ID.
 */
public class DeviceIdUtil {

    /**
     * Cached for the life of the process, and queried again while null or empty.
     */
    private static String androidId;

    private DeviceIdUtil() {
        // Prevent instantiation
    }

    /**
     * Retrieves the Android ID of the device.
     *
     * @param context the context used to access system settings
     * @return the Android ID as a String, or null if the context is null
     */
    public static String getAndroidId(Context context) {
        // A null context yields null even when a value is cached.
        if (context == null) {
            return null;
        }

        if (StringUtil.isNullOrEmpty(androidId)) {
            androidId = Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.ANDROID_ID
            );
        }

        return androidId;
    }
}
