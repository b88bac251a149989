/*
 * Persona presets in two groups, personality and speech style, each with a canonical key and an
 * older text title. find matches a value against one group. canonicalValue turns either form into
 * the key and leaves unknown values alone.
 */
package com.selviro.claw.constant;

/**
 * 人设预设：性格（PERSONALITY）与说话方式（SPEECH）。key 是保存/请求用的规范值，legacyTitle 是旧版以文字保存的标题。
 */
public enum ClawPersonaPreset {
    HARDCORE(Group.PERSONALITY, "hardcore", "硬核激励"),
    GENTLE(Group.PERSONALITY, "gentle", "温柔体贴"),
    CALM(Group.PERSONALITY, "calm", "冷静务实"),
    WITTY(Group.PERSONALITY, "witty", "幽默风趣"),
    CONCISE(Group.SPEECH, "concise", "简洁不寒暄"),
    DETAILED(Group.SPEECH, "detailed", "详细有温度"),
    PLAYFUL(Group.SPEECH, "playful", "俏皮活泼");

    public enum Group {
        PERSONALITY,
        SPEECH
    }

    public final Group group;
    public final String key;
    public final String legacyTitle;

    ClawPersonaPreset(Group group, String key, String legacyTitle) {
        this.group = group;
        this.key = key;
        this.legacyTitle = legacyTitle;
    }

    /** 该组内 key（不分大小写）或旧标题与 value 相同的预设；没有时为 null。 */
    public static ClawPersonaPreset find(Group group, String value) {
        if (value == null) return null;
        // Only surrounding whitespace is ignored. The key match ignores case, but the legacy title
        // must match character for character.
        String trimmed = value.trim();
        for (ClawPersonaPreset preset : values()) {
            // The group check keeps a speech key from matching a personality preset.
            if (preset.group == group
                    && (preset.key.equalsIgnoreCase(trimmed) || preset.legacyTitle.equals(trimmed))) {
                return preset;
            }
        }
        return null;
    }

    /** 匹配到预设时返回其 key，否则原样返回 value。 */
    public static String canonicalValue(Group group, String value) {
        ClawPersonaPreset preset = find(group, value);
        // For example, PERSONALITY with 温柔体贴 gives gentle. An unmatched value comes back as passed
        // in, untrimmed, and null stays null.
        return preset == null ? value : preset.key;
    }
}
