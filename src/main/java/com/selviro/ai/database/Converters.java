/*
 * Lets Room store UsageType as an integer column. Writing a null value saves TIME's number, and
 * reading passes the stored int to UsageType.valueOf.
 */
package com.selviro.ai.database;

import androidx.room.TypeConverter;

import com.selviro.claw.constant.UsageType;

/**
 * Room 类型转换：UsageType 以其数值存储
 */
public class Converters {

    @TypeConverter
    public static int usageTypeToInt(UsageType usageType) {
        return usageType == null ? UsageType.TIME.getValue() : usageType.getValue();
    }

    @TypeConverter
    public static UsageType intToUsageType(int value) {
        return UsageType.valueOf(value);
    }
}
