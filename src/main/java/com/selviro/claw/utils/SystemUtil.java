/*
 * Reads the device brand from Build.BRAND, logs it on every call, and compares it with lowercase
 * brand constants using an exact, case-sensitive equals.
 */
package com.selviro.claw.utils;

import android.os.Build;

public class SystemUtil {
    public static final String TAG = "SystemUtil";

    /**
     * 三星
     */
    public static final String BRAND_SAMSUNG = "samsung";

    /**
     * vivo
     */
    public static final String BRAND_VIVO = "vivo";

    /**
     * 获取设备品牌
     */
    public static String getDeviceBrand() {
        String brand = Build.BRAND;
        LogUtil.info(TAG, "Device Brand = " + brand);
        return brand;
    }

    /**
     * 判断当前手机是否为三星
     */
    public static boolean isSamsung() {
        // A brand reported as "Samsung" with a capital letter would not match "samsung" here.
        return BRAND_SAMSUNG.equals(getDeviceBrand());
    }

    /**
     * 判断当前手机是否为vivo
     */
    public static boolean isVivo() {
        return BRAND_VIVO.equals(getDeviceBrand());
    }
}
