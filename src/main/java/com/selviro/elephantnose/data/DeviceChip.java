/*
 * Names eight chip kinds as plain constants carrying no values.
 */
package com.selviro.elephantnose.data;

public enum DeviceChip {
    QUALCOMM,
    JIE_LI,
    AIROHA,
    BLUETRUM,
    BLUETRUM_5656C3,
    BLUETRUM_BLE,
    GT_BLE,
    JIE_LI_GATT,
}
