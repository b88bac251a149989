/*
 * Wraps the eight key function bytes, indexed by the constants below, in a private copy that
 * callers read per key or copy out as a payload.
 */
package com.selviro.elephantnose.gtcmd.gtcomm;

/**
 * 左右耳机 8 个按键功能配置。
 *
 * <p>Payload 固定 8 字节，顺序为：
 * 0：左耳单击；1：左耳双击；2：左耳三击；3：左耳长按；
 * 4：右耳单击；5：右耳双击；6：右耳三击；7：右耳长按。
 */
public class GtKeySettings {

    public static final int LENGTH = 8;

    public static final int LEFT_CLICK = 0;
    public static final int LEFT_DOUBLE_CLICK = 1;
    public static final int LEFT_TRIPLE_CLICK = 2;
    public static final int LEFT_LONG_PRESS = 3;
    public static final int RIGHT_CLICK = 4;
    public static final int RIGHT_DOUBLE_CLICK = 5;
    public static final int RIGHT_TRIPLE_CLICK = 6;
    public static final int RIGHT_LONG_PRESS = 7;

    private final byte[] functions = new byte[LENGTH];

    /**
     * Copies at most LENGTH bytes. A shorter or null payload leaves the remaining keys at 0x00,
     * and later changes to the source array do not affect this object.
     */
    public GtKeySettings(byte[] payload) {
        if (payload != null) {
            System.arraycopy(payload, 0, functions, 0, Math.min(payload.length, LENGTH));
        }
    }

    /**
     * Out-of-range indexes return 0x00 instead of throwing.
     */
    public byte getFunction(int keyIndex) {
        if (keyIndex < 0 || keyIndex >= LENGTH) {
            return 0x00;
        }
        return functions[keyIndex];
    }

    public byte[] toPayload() {
        return functions.clone();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("GtKeySettings{");
        // Prints each byte as two hex digits separated by spaces, such as GtKeySettings{01 02 00
        // 00 00 00 00 00}.
        for (int i = 0; i < LENGTH; i++) {
            sb.append(String.format("%02X", functions[i]));
            if (i < LENGTH - 1) {
                sb.append(' ');
            }
        }
        return sb.append('}').toString();
    }
}
