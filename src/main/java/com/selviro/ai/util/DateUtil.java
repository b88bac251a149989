package com.selviro.ai.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {
    public enum TimePeriod {
        MORNING, AFTERNOON, EVENING
    }

    public static String convertAbsoluteTime(long absoluteTimeInMilliseconds) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date(absoluteTimeInMilliseconds);
        return sdf.format(date);
    }

    /**
     * In the given zone, hours 6–11 are MORNING, 12–17 are AFTERNOON, and all others, including
     * 0–5, are EVENING.
     */
    public static TimePeriod getTimePeriod(long timestamp, TimeZone userTimeZone) {

        Calendar calendar = Calendar.getInstance(userTimeZone);
        calendar.setTimeInMillis(timestamp);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        if (hour >= 6 && hour < 12) {
            return TimePeriod.MORNING;
        } else if (hour >= 12 && hour < 18) {
            return TimePeriod.AFTERNOON;
        } else {
            return TimePeriod.EVENING;
        }
    }

    /**
     * Truncates to whole seconds. Hours are not capped, so 90,061,000 ms gives "25:01:01".
     */
    public static String convertMillisecondsToHHMMSS(long milliseconds) {
        long totalSeconds = milliseconds / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Minutes are not capped: 3,725,000 ms gives "62:05".
     */
    public static String convertMillisecondsToMMSS(long milliseconds) {
        long totalSeconds = milliseconds / 1000;
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;
        return String.format("%02d:%02d", minutes, seconds);
    }

    public static String convertData(Date date, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    public static String convertAbsoluteTime(long absoluteTimeInMilliseconds, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        Date date = new Date(absoluteTimeInMilliseconds);
        return sdf.format(date);
    }

    /**
     * Format milliseconds into a time string of the given formatcode. The possible formatcode is
     * below: HH:mm, mm:ss, HH:mm:ss
     */
    public static String ms2TimeStr(long millSec, int formatCode) {
        SimpleDateFormat time = null;

        // Rounds half up to a whole second: 1,500 becomes 2,000, while 1,499 stays.
        if (millSec % 1000 >= 500)
            millSec += (1000 - millSec % 1000);

        if (millSec > 0) {
            // formatCode 0 picks the format from the duration
            if (formatCode == 0) {
                // Code 0 chooses HH:mm:ss from one hour up, and mm:ss below that.
                formatCode = millSec >= 3600000 ? 3 : 2;
            }

            if (formatCode == 1) {
                time = new SimpleDateFormat("HH:mm");
            } else if (formatCode == 2) {
                time = new SimpleDateFormat("mm:ss");
            } else if (formatCode == 3) {
                time = new SimpleDateFormat("HH:mm:ss");
            }

            // GMT keeps the device zone from shifting a duration.
            time.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
            if (formatCode == 3) {
                // HH:mm:ss bypasses the formatter, so hours past 23 do not wrap.
                return generateTime(millSec);
            }
            return time.format(millSec);
        }

        // Zero or negative durations give a zero string in the requested shape.
        if (formatCode == 3) {
            return "00:00:00";
        } else {
            return "00:00";
        }

    }

    public static String generateTime(long millisec) {
        int sec = (int) (millisec / 1000);

        // After ms2TimeStr has rounded, the remainder is 0 or under 500, so the second is never
        // added twice.
        int addSec = millisec % 1000 >= 500 ? 1 : 0;
        sec += addSec;

        int second = sec % 60;
        int minute = (sec / 60) % 60;
        int hour = sec / 3600;
        return String.format("%02d:%02d:%02d", hour, minute, second);
    }
}
