package com.selviro.lib.util;

import java.util.regex.Pattern;

public class StringUtil {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * The whole string must match the regular expression; null never matches.
     */
    public static boolean isMatch(String s, String regex) {
        return s != null && Pattern.matches(regex, s);
    }

    /**
     * True when the string holds any whitespace character.
     */
    public static boolean isContainSpace(String s) {
        return s != null && Pattern.compile("\\s").matcher(s).find();
    }
}
