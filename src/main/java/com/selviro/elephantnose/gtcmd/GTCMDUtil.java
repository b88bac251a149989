/*
 * Holds shared constants: a Bluetooth name limit of 20 and single-byte codes named CMD_, where
 * each get/set pair sits on consecutive values (0x61/0x62, 0x74/0x75).
 */
package com.selviro.elephantnose.gtcmd;

public class GTCMDUtil {

    public static final int BT_NAME_MAX_LENGTH = 20;
    public static final byte CMD_FIND_DEVICE = 0x60;

    public static final byte CMD_GET_BT_NAME = 0x61;
    public static final byte CMD_SET_BT_NAME = 0x62;

    public static final byte CMD_POWER = 0x50;

    public static final byte CMD_FIND_PAYING = 0x59;

    public static final byte CMD_SET_EQ_MODE = 0x63;
    public static final byte CMD_EQ_MODE = 0x64;
    public static final byte CMD_SET_EQ_CUSTOM = 0x65;
    public static final byte CMD_EQ_CUSTOM_FREQ = 0x66;

    public static final byte CMD_GET_KEY = 0x74;
    public static final byte CMD_SET_KEY = 0x75;
}
