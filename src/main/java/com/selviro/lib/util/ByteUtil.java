package com.selviro.lib.util;

import java.util.Arrays;

public class ByteUtil {
    /**
     * Upper-case hex, bytes separated by a space: {0x1C, 0xFF} gives "1C FF".
     */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) sb.append(' ');
            sb.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return sb.toString();
    }

    /**
     * Upper-case hex without separators: {0x1C, 0xFF} gives "1CFF".
     */
    public static String bytesToClearHexString(byte[] bytes) {
        if (bytes == null) return "";
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * Copies length bytes from start; a range past the end is cut at the end.
     */
    public static byte[] sliceByteArray(byte[] bytes, int start, int length) {
        if (bytes == null || start < 0 || length <= 0 || start >= bytes.length) return new byte[0];
        return Arrays.copyOfRange(bytes, start, Math.min(bytes.length, start + length));
    }
}
