package com.selviro.elephantnose.constant;

import android.Manifest;

public class Constant {
    /**
     * Permissions needed to scan for devices up to Android 11: BLE scanning needs location.
     */
    public static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * From Android 12 the Bluetooth runtime permissions are asked as well; location stays for the
     * device location record.
     */
    public static final String[] PERMISSIONS_V31 = {
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Company id the devices report in their auth info; a device of another company is refused.
     */
    public static final int COMPANY_ID = 39;

    public static final int BRAND_ID = 33;

    /**
     * Gain range of one EQ band in dB.
     */
    public static final double MAX_FREQUENCY_POINT_GAIN = 10;
    public static final double MIN_FREQUENCY_POINT_GAIN = -10;
}
