package com.selviro.ai.util.blankj;

import java.text.SimpleDateFormat;

/**
 * 时间工具（委托 utilcode 的 TimeUtils）
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    public static SimpleDateFormat getSafeDateFormat(String pattern) {
        return com.blankj.utilcode.util.TimeUtils.getSafeDateFormat(pattern);
    }

    public static String getNowString(java.text.DateFormat format) {
        return com.blankj.utilcode.util.TimeUtils.getNowString(format);
    }

    public static boolean isToday(long millis) {
        return com.blankj.utilcode.util.TimeUtils.isToday(millis);
    }
}
