package com.selviro.elephantnose.constant;

/**
 * How the AI module's licence is obtained for a product: by scanning a code, from the licence
 * the device reports, or either.
 */
public enum LicenseAuthType {
    SCAN_CODE,
    DEVICE_AUTH,
    MIX_SCAN_AND_DEVICE
}
