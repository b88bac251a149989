package com.selviro.elephantnose.bluetrum;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;

/**
 * Identity a device reports when asked: company id (2 bytes, big-endian), product id (2 bytes,
 * big-endian), then the device licence as ASCII text (may be empty). Missing bytes count as 0.
 */
public class AuthInfo {
    private final int cid;
    private final int pid;
    private final String license;

    public AuthInfo(byte[] data) {
        byte[] bytes = data == null ? new byte[0] : data;
        cid = u16(bytes, 0);
        pid = u16(bytes, 2);
        license = bytes.length > 4 ? new String(bytes, 4, bytes.length - 4, StandardCharsets.US_ASCII) : "";
    }

    private static int u16(byte[] bytes, int offset) {
        int high = offset < bytes.length ? bytes[offset] & 0xFF : 0;
        int low = offset + 1 < bytes.length ? bytes[offset + 1] & 0xFF : 0;
        return (high << 8) | low;
    }

    public int getCid() {
        return cid;
    }

    public int getPid() {
        return pid;
    }

    public String getLicense() {
        return license;
    }

    @NonNull
    @Override
    public String toString() {
        return "AuthInfo{cid=" + cid + ", pid=" + pid + ", license=" + license + "}";
    }
}
