package com.selviro.ai.constant;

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

    public static UsageType valueOf(int value) {
        for (UsageType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return TIME;
    }
}
