package com.selviro.elephantnose.data;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * What the own devices put in the manufacturer data of their BLE advertising: product id (2 bytes,
 * big-endian), classic (EDR) MAC (6 bytes), EDR connect state (1 byte, 1 = connected), then the
 * device licence as ASCII text (may be empty).
 */
public class BleAdvMsg {
    public static final int MIN_LENGTH = 9;

    private final int pid;
    private final String edrMac;
    private final int edrConnectState;
    private final String license;

    public BleAdvMsg(byte[] data) {
        pid = ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
        edrMac = String.format(Locale.US, "%02X:%02X:%02X:%02X:%02X:%02X",
                data[2], data[3], data[4], data[5], data[6], data[7]);
        edrConnectState = data[8] & 0xFF;
        license = data.length > MIN_LENGTH
                ? new String(data, MIN_LENGTH, data.length - MIN_LENGTH, StandardCharsets.US_ASCII) : "";
    }

    public int getPid() {
        return pid;
    }

    public String getEdrMac() {
        return edrMac;
    }

    public int getEdrConnectState() {
        return edrConnectState;
    }

    public String getLicense() {
        return license;
    }

    @NonNull
    @Override
    public String toString() {
        return "BleAdvMsg{pid=" + pid + ", edrMac=" + edrMac + ", edrConnectState=" + edrConnectState + "}";
    }
}
