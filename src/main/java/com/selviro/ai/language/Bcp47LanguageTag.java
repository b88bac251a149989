/*
 * Immutable holder of a language, an optional region and an optional variant. toTagString joins
 * them with hyphens, and toString returns the same text. The two-argument constructor leaves
 * variant null.
 */
package com.selviro.ai.language;

/**
 * BCP-47 语言标签：语言-地区[-变体]，例如 zh-CN、en-US、zh-CN-sichuan
 */
public class Bcp47LanguageTag {

    private final String language;
    private final String region;
    private final String variant;

    public Bcp47LanguageTag(String language, String region) {
        this(language, region, null);
    }

    public Bcp47LanguageTag(String language, String region, String variant) {
        this.language = language;
        this.region = region;
        this.variant = variant;
    }

    public String getLanguage() {
        return language;
    }

    public String getRegion() {
        return region;
    }

    public String getVariant() {
        return variant;
    }

    public String toTagString() {
        // language must be non-null, because StringBuilder(String) throws NullPointerException on
        // null. An empty language with region CN yields "-CN".
        StringBuilder builder = new StringBuilder(language);
        // Null or empty parts are skipped. For example, (zh, CN, sichuan) gives zh-CN-sichuan, and
        // (zh, null, x) gives zh-x.
        if (region != null && !region.isEmpty()) {
            builder.append('-').append(region);
        }
        if (variant != null && !variant.isEmpty()) {
            builder.append('-').append(variant);
        }
        return builder.toString();
    }

    @Override
    public String toString() {
        return toTagString();
    }
}
