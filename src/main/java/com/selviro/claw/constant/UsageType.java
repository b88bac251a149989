/*
 * Ties each usage kind to an explicit int code, so the code does not depend on declaration order.
 */
package com.selviro.claw.constant;

public enum UsageType {
    TIME(0),          // 计时
    TOKEN(1),         // Token
    PIECE(2);         // 笔数

    private final int value;

    UsageType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Scans all three constants in turn. An unmatched code such as 7 or -1 returns TIME rather
     * than null.
     */
    public static UsageType valueOf(int value) {
        for (UsageType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return TIME;
    }
}
