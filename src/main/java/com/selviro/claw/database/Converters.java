/*
 * Static converters that Room applies to store an integer list in one text column and to read it
 * back.
 */
package com.selviro.claw.database;

import androidx.room.TypeConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Room 类型转换：List<Integer> 与逗号分隔文本（如 "1,3,5"）互转；null 保持为 null。
 */
public class Converters {

    @TypeConverter
    public static String listIntToStr(List<Integer> values) {
        if (values == null) return null;
        StringBuilder text = new StringBuilder();
        for (Integer value : values) {
            // Null elements are dropped, so [1, null, 3] is stored as "1,3", and an empty list is
            // stored as an empty string rather than null.
            if (value == null) continue;
            if (text.length() > 0) text.append(',');
            text.append(value);
        }
        return text.toString();
    }

    @TypeConverter
    public static List<Integer> strToListInt(String text) {
        if (text == null) return null;
        List<Integer> values = new ArrayList<>();
        for (String part : text.split(",")) {
            String trimmed = part.trim();
            // Blank parts are skipped, so "" reads back as an empty list and "1, ,3" reads back as
            // [1, 3]. A non-numeric part throws NumberFormatException.
            if (!trimmed.isEmpty()) values.add(Integer.parseInt(trimmed));
        }
        return values;
    }
}
