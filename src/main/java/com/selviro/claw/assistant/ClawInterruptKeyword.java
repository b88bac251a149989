/*
 * Detects a fixed interrupt keyword in recognised text. The text is NFKC-normalised and stripped
 * of all separators, whitespace and punctuation first. hasFollowingCommand also requires some text
 * after the first occurrence.
 */
package com.selviro.claw.assistant;

import java.text.Normalizer;

public final class ClawInterruptKeyword {
    public static final String DEFAULT = "龙虾";

    private ClawInterruptKeyword() { }

    public static boolean matches(String text) {
        if (text == null) return false;
        return normalize(text).contains(DEFAULT);
    }

    public static boolean hasFollowingCommand(String text) {
        if (text == null) return false;
        String value = normalize(text);
        int index = value.indexOf(DEFAULT);
        // Trailing punctuation was already removed, so the keyword followed only by "!" gives
        // false.
        return index >= 0 && index + DEFAULT.length() < value.length();
    }

    private static String normalize(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFKC)
                .replaceAll("[\\p{Z}\\s\\p{P}]", "");
    }
}
