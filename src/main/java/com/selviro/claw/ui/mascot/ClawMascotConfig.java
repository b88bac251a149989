/*
 * Maps normalized color strings to mascot images. Instances come only from Builder, which
 * normalizes each key and refuses to build with no colors. resolveColor maps any input onto an
 * existing key, so getImage returns the image of some configured color even for unknown or
 * malformed input.
 */
package com.selviro.claw.ui.mascot;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public final class ClawMascotConfig {

    private final Map<String, ClawMascotImage> images;

    private ClawMascotConfig(Map<String, ClawMascotImage> images) {
        // The LinkedHashMap copy keeps insertion order, which decides the fallback color. Because
        // it is a copy, later addColor calls on the builder don't change this instance.
        this.images = Collections.unmodifiableMap(new LinkedHashMap<>(images));
    }

    public static Builder builder() {
        return new Builder();
    }

    public Map<String, ClawMascotImage> getImages() {
        return images;
    }

    public String resolveColor(String color) {
        try {
            String normalized = normalizeColor(color);
            if (images.containsKey(normalized)) {
                return normalized;
            }
        } catch (IllegalArgumentException ignored) {
            // Fall back below.
        }
        // The map is never empty because build rejects that, so next() can't throw. Null,
        // malformed or unknown colors all get the first color added.
        return images.keySet().iterator().next();
    }

    public ClawMascotImage getImage(String color) {
        return images.get(resolveColor(color));
    }

    private static String normalizeColor(String color) {
        if (color == null) {
            throw new IllegalArgumentException("color is required");
        }
        // Example: " #ff112233 " becomes "#FF112233", and the opaque-alpha branch turns it into
        // "#112233". So "#112233" and "#FF112233" share one key, while "#80112233" keeps its
        // alpha.
        String normalized = color.trim().toUpperCase(Locale.US);
        if (!normalized.matches("#[0-9A-F]{6}([0-9A-F]{2})?")) {
            throw new IllegalArgumentException("Expected #RRGGBB or #AARRGGBB: " + color);
        }
        if (normalized.length() == 9 && normalized.startsWith("#FF")) {
            return "#" + normalized.substring(3);
        }
        return normalized;
    }

    public static final class Builder {

        private final Map<String, ClawMascotImage> images = new LinkedHashMap<>();

        private Builder() {
        }

        public Builder addColor(String color, ClawMascotImage image) {
            // An invalid color throws IllegalArgumentException. A second color that normalizes to
            // an existing key replaces that image but keeps the key's original position.
            images.put(normalizeColor(color), Objects.requireNonNull(image, "image"));
            return this;
        }

        public Builder addColors(Map<String, ClawMascotImage> colors) {
            Objects.requireNonNull(colors, "colors");
            for (Map.Entry<String, ClawMascotImage> entry : colors.entrySet()) {
                // An invalid entry throws partway through, and the entries before it stay added.
                addColor(entry.getKey(), entry.getValue());
            }
            return this;
        }

        public ClawMascotConfig build() {
            if (images.isEmpty()) {
                throw new IllegalStateException("At least one mascot color is required");
            }
            return new ClawMascotConfig(images);
        }
    }
}
