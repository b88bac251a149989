package com.selviro.lib.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static String convertAbsoluteTime(long absoluteTimeInMilliseconds) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(new Date(absoluteTimeInMilliseconds));
    }

    /**
     * Formats a duration, rounded to whole seconds. formatCode 1 = HH:mm, 2 = mm:ss, 3 = HH:mm:ss,
     * 0 = HH:mm:ss from one hour up and mm:ss below. Minutes in mm:ss and hours are not capped.
     */
    public static String ms2TimeStr(long millSec, int formatCode) {
        long totalSeconds = Math.max(0, (millSec + 500) / 1000);
        if (formatCode == 0) {
            formatCode = totalSeconds >= 3600 ? 3 : 2;
        }
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        switch (formatCode) {
            case 1:
                return String.format(Locale.ENGLISH, "%02d:%02d", hours, minutes);
            case 3:
                return String.format(Locale.ENGLISH, "%02d:%02d:%02d", hours, minutes, seconds);
            default:
                return String.format(Locale.ENGLISH, "%02d:%02d", totalSeconds / 60, seconds);
        }
    }
}
