/*
 * Converts Integer and Float lists to and from a single string. Both directions share join and
 * split, so null and empty lists are handled the same way for either number type.
 */
package com.selviro.elephantnose.database;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists stored as comma-separated text: [31, 62] is "31,62", an empty list "" and null stays null.
 */
public class Converters {

    public static String listIntToStr(List<Integer> list) {
        return join(list);
    }

    public static List<Integer> strToListInt(String value) {
        // A null string maps back to null and stays distinct from "", which becomes an empty list.
        if (value == null) return null;
        List<Integer> list = new ArrayList<>();
        for (String part : split(value)) {
            // A blank or non-numeric part throws NumberFormatException; for example "3,,4" fails
            // on the empty middle part.
            list.add(Integer.parseInt(part));
        }
        return list;
    }

    public static String listFloatToStr(List<Float> list) {
        return join(list);
    }

    public static List<Float> strToListFloat(String value) {
        if (value == null) return null;
        List<Float> list = new ArrayList<>();
        for (String part : split(value)) {
            list.add(Float.parseFloat(part));
        }
        return list;
    }

    private static String join(List<?> list) {
        if (list == null) return null;
        StringBuilder sb = new StringBuilder();
        for (Object o : list) {
            // A comma goes before every element except the first: [31, 62] builds "31" and then
            // "31,62".
            if (sb.length() > 0) sb.append(',');
            sb.append(o);
        }
        return sb.toString();
    }

    private static String[] split(String value) {
        // "".split(",") yields one empty part, which would fail to parse, so the empty string is
        // special-cased to zero parts.
        return value.isEmpty() ? new String[0] : value.split(",");
    }
}
