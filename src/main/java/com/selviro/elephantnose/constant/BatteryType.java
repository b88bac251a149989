package com.selviro.elephantnose.constant;

/**
 * Which batteries a product reports: one, left and right, or left, right and case.
 */
public enum BatteryType {
    SINGLE,
    DOUBLE,
    ALL
}
