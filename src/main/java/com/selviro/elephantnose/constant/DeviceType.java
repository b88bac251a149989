/*
 * Enumerates device kinds, covering several earphone styles plus a toothbrush.
 */
package com.selviro.elephantnose.constant;

public enum DeviceType {
    DEVICE_TYPE_HEADSET,
    DEVICE_TYPE_IN_EAR,
    DEVICE_TYPE_HALF_IN_EAR,
    DEVICE_TYPE_OPEN,
    DEVICE_TYPE_TOOTHBRUSH,
    DEVICE_TYPE_WIRED_EARPHONES,
}
