package com.selviro.claw.ui.onboarding;

import android.content.Context;

import java.util.Collections;
import java.util.IllformedLocaleException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Public wrapper that resolves the panel title once a context is available.
 */
public final class ClawOnboardingName {
    private final Provider provider;

    private ClawOnboardingName(Provider provider) {
        this.provider = Objects.requireNonNull(provider, "provider");
    }

    /**
     * Creates a fixed title.
     */
    public static ClawOnboardingName text(String name) {
        String resolved = requireName(name);
        // Trimmed once at creation; the context is never used.
        return new ClawOnboardingName(ignored -> resolved);
    }

    /**
     * Delays string-resource resolution until a context is available.
     */
    public static ClawOnboardingName resource(int resourceId) {
        // Zero and negative ids fail here. A positive id with no string fails only inside resolve,
        // which then returns the fallback.
        if (resourceId <= 0) throw new IllegalArgumentException("resourceId must be positive");
        return new ClawOnboardingName(context -> context.getString(resourceId));
    }

    /**
     * Chooses a title for the current app locale, falling back when unmatched.
     *
     * @param namesByLanguageTag IETF language tags such as {@code en} or {@code zh-CN}.
     * @param fallback Title used when no tag matches.
     */
    public static ClawOnboardingName localized(Map<String, String> namesByLanguageTag, String fallback) {
        Objects.requireNonNull(namesByLanguageTag, "names");
        String defaultName = requireName(fallback);
        Map<String, String> names = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : namesByLanguageTag.entrySet()) {
            Objects.requireNonNull(entry.getKey(), "language tag");
            Locale locale;
            try {
                // Underscores are accepted, so "zh_CN" is read as "zh-CN". Keys are stored in
                // toLanguageTag form so lookups compare like with like. If two keys normalise to
                // the same tag, the later one in iteration order wins.
                locale = new Locale.Builder().setLanguageTag(
                        entry.getKey().trim().replace('_', '-')).build();
            } catch (IllformedLocaleException exception) {
                throw new IllegalArgumentException("Invalid language tag: " + entry.getKey(), exception);
            }
            // An empty or blank key yields no language and is rejected here rather than at resolve
            // time.
            if (locale.getLanguage().isEmpty()) {
                throw new IllegalArgumentException("Language tag is required");
            }
            names.put(locale.toLanguageTag(), requireName(entry.getValue()));
        }
        Map<String, String> localizedNames = Collections.unmodifiableMap(names);
        return new ClawOnboardingName(context -> {
            // Only the first app locale is used. Lookup runs from most to least specific, then
            // falls back. For example, "zh-Hant-TW" tries "zh-Hant-TW", then "zh-Hant", "zh-TW",
            // "zh", and finally the fallback title.
            Locale locale = context.getResources().getConfiguration().getLocales().get(0);
            String name = localizedNames.get(locale.toLanguageTag());
            if (name == null && !locale.getScript().isEmpty()) {
                name = localizedNames.get(new Locale.Builder()
                        .setLanguage(locale.getLanguage()).setScript(locale.getScript()).build()
                        .toLanguageTag());
            }
            if (name == null && !locale.getCountry().isEmpty()) {
                name = localizedNames.get(new Locale.Builder()
                        .setLanguage(locale.getLanguage()).setRegion(locale.getCountry()).build()
                        .toLanguageTag());
            }
            if (name == null) name = localizedNames.get(new Locale.Builder()
                    .setLanguage(locale.getLanguage()).build().toLanguageTag());
            return name == null ? defaultName : name;
        });
    }

    /**
     * Provides advanced callers a single context-scoped resolution point.
     */
    public static ClawOnboardingName provider(Provider provider) {
        return new ClawOnboardingName(provider);
    }

    /**
     * Resolves a non-blank title, letting invalid dynamic values use a fallback.
     */
    public String resolve(Context context, String fallback) {
        // Provider exceptions and blank results both lead to the fallback. The fallback is
        // returned unchecked and untrimmed.
        try {
            String name = provider.getName(context);
            if (name != null && !name.trim().isEmpty()) return name.trim();
        } catch (RuntimeException ignored) {
        }
        return fallback;
    }

    private static String requireName(String name) {
        Objects.requireNonNull(name, "name");
        String value = name.trim();
        if (value.isEmpty()) throw new IllegalArgumentException("name must not be blank");
        return value;
    }

    /**
     * Resolves a display title from the presentation context.
     */
    public interface Provider {
        /**
         * Returns the title to show for the supplied Android context.
         */
        String getName(Context context);
    }
}
