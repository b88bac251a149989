package com.selviro.ai.util;

public class ByteUtil {

    /**
     * 截取 [start, start + length)
     */
    public static byte[] sliceByteArray(byte[] src, int start, int length) {
        if (src == null || start < 0 || length <= 0 || start + length > src.length) {
            return new byte[0];
        }
        byte[] result = new byte[length];
        System.arraycopy(src, start, result, 0, length);
        return result;
    }

    public static byte[] mergeArrays(byte[] first, byte[] second) {
        if (first == null) {
            return second == null ? new byte[0] : second.clone();
        }
        if (second == null) {
            return first.clone();
        }
        byte[] result = new byte[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
