package com.selviro.ai.constant;

/**
 * 语言选择方向：源语言 / 目标语言
 */
public enum LanguageSide {
    SRC,
    OUT
}
