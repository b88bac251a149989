/*
 * Null-tolerant string helpers; similarity turns the Levenshtein edit distance into a 0..1 score.
 */
package com.selviro.claw.utils;

import java.util.regex.Pattern;

/**
 * 字符串判空、比较、正则匹配与相似度。
 */
public class StringUtil {

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.isEmpty();
    }

    /** 两者都为 null 时相等。 */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** str 整体匹配 regex；str 为 null 时不匹配。 */
    public static boolean isMatch(String str, String regex) {
        return str != null && Pattern.matches(regex, str);
    }

    /**
     * 基于编辑距离的相似度：1 - 距离 / 较长串长度，范围 0..1；两者都为空串时为 1。
     */
    public static float similarity(String a, String b) {
        // A null on either side scores 0, even when both are null.
        if (a == null || b == null) return 0f;
        int max = Math.max(a.length(), b.length());
        if (max == 0) return 1f;
        int[] previous = new int[b.length() + 1];
        int[] current = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) previous[j] = j;
        for (int i = 1; i <= a.length(); i++) {
            current[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int cost = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
                current[j] = Math.min(Math.min(current[j - 1] + 1, previous[j] + 1), previous[j - 1] + cost);
            }
            // Only two rows of the distance table are kept; after the swap previous holds the row
            // just filled, so previous[b.length()] is the full distance.
            int[] swap = previous; previous = current; current = swap;
        }
        // Example: kitten vs sitting has distance 3 and max 7, so 1 - 3/7 ≈ 0.571; an empty a
        // against a nonempty b scores 0.
        return 1f - (float) previous[b.length()] / max;
    }
}
