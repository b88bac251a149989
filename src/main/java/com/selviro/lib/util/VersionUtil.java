package com.selviro.lib.util;

import java.util.regex.Pattern;

/**
 * Versions are dotted numbers with an optional leading "v": "1.0.2", "V2.13".
 */
public class VersionUtil {
    private static final Pattern VERSION = Pattern.compile("^[vV]?\\d+(\\.\\d+)*$");

    public static boolean isValidVersion(String version) {
        return version != null && VERSION.matcher(version.trim()).matches();
    }

    /**
     * Positive when a is newer than b, negative when older, 0 when equal; missing parts count as 0.
     */
    public static int compareVersions(String a, String b) {
        String[] pa = strip(a).split("\\.");
        String[] pb = strip(b).split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long va = i < pa.length ? Long.parseLong(pa[i]) : 0;
            long vb = i < pb.length ? Long.parseLong(pb[i]) : 0;
            if (va != vb) return va > vb ? 1 : -1;
        }
        return 0;
    }

    private static String strip(String version) {
        String v = version.trim();
        return v.startsWith("v") || v.startsWith("V") ? v.substring(1) : v;
    }
}
