/*
 * Normalises a persona voice to one of two ids, male or female. orDefault falls back to the female
 * id for anything else.
 */
package com.selviro.claw.constant;

import java.util.Locale;

/**
 * 人设音色：男声 longanzhi_v3、女声 longanling_v3（默认）。也接受不分大小写的 id 与“男声”/“女声”；
 * 其它音色不属于人设，canonical 原样（去空白）返回。
 */
public final class ClawPersonaVoice {
    public static final String MALE = "longanzhi_v3";
    public static final String FEMALE = "longanling_v3";
    public static final String DEFAULT = FEMALE;

    private ClawPersonaVoice() {
    }

    /** 人设音色的规范 id；其它值去空白后原样返回，null 仍为 null。 */
    public static String canonical(String voice) {
        if (voice == null) return null;
        String value = voice.trim();
        String lower = value.toLowerCase(Locale.ROOT);
        // The ids match after trimming and ignoring case; the Chinese labels match only exactly
        // after trimming.
        if (MALE.equals(lower) || "男声".equals(value)) return MALE;
        if (FEMALE.equals(lower) || "女声".equals(value)) return FEMALE;
        return value;
    }

    public static boolean supported(String voice) {
        String canonical = canonical(voice);
        return MALE.equals(canonical) || FEMALE.equals(canonical);
    }

    public static String orDefault(String voice) {
        // For example, LONGANZHI_V3 with a trailing space gives the male id; null, an empty string
        // or any other voice gives DEFAULT.
        return supported(voice) ? canonical(voice) : DEFAULT;
    }
}
