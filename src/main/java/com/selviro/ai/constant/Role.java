package com.selviro.ai.constant;

/**
 * 对话双方：A 为我方，B 为对方
 */
public enum Role {
    A,
    B
}
