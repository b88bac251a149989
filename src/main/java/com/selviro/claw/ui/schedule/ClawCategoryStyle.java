/*
 * Turns category color strings into display colors, falling back to a fixed default whenever
 * Color.parseColor cannot read a string.
 */
package com.selviro.claw.ui.schedule;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

public final class ClawCategoryStyle {
    private ClawCategoryStyle() {
    }

    public static boolean valid(String color) {
        try {
            // Any RuntimeException from parsing, such as an unknown color name, counts as invalid.
            Color.parseColor(color);
            return true;
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    public static String resolve(String color, String fallback) {
        // The category color wins, then the fallback, then the built-in default.
        if (valid(color)) return color;
        if (valid(fallback)) return fallback;
        return "#6063EE";
    }

    public static int color(String color) {
        try {
            // OR-ing in 0xFF000000 forces full opacity, so an alpha given in #AARRGGBB form is
            // dropped.
            return Color.parseColor(color) | 0xFF000000;
        } catch (RuntimeException ignored) {
            return 0xFF60_63EE;
        }
    }

    public static boolean dark(Context context) {
        return (context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    public static int background(Context context, String color) {
        // Alpha 255 × 0.10 = 25.5 rounds to 26, giving a faint tint of the opaque category color.
        return ColorUtils.setAlphaComponent(color(color), Math.round(255f * 0.10f));
    }

    public static int text(Context context, String color) {
        return color(color);
    }

    public static int selectedText(String color) {
        // Opaque white is returned for any input.
        return 0xFFFFFFFF;
    }
}
