/*
 * Builds InputFilters that cap a field's length in Unicode code points rather than UTF-16 chars,
 * so an emoji stored as a surrogate pair counts once and is never cut in half. Both filters work
 * out how much room an edit leaves and then pass the insertion through, trim it or drop it. The
 * second filter also shows a throttled toast whenever input is trimmed or dropped.
 */
package com.selviro.claw.utils;

import android.content.Context;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

/** Creates Unicode-aware input filters for Claw text fields. */
public final class ClawInputFilters {
    private ClawInputFilters() {
    }

    /** Limits the text after an edit to the maximum number of Unicode code points. */
    public static InputFilter characterLimit(int maximumCharacters) {
        return (source, start, end, destination, destinationStart, destinationEnd) -> {
            // Room is the limit minus the current length plus the code points being replaced. With
            // limit 10, text of 8 and 2 replaced, 4 remain, so pasting "123456" keeps "1234".
            int remaining = maximumCharacters
                    - Character.codePointCount(destination, 0, destination.length())
                    + Character.codePointCount(
                            destination, destinationStart, destinationEnd);
            if (remaining <= 0) {
                return "";
            }
            if (Character.codePointCount(source, start, end) <= remaining) {
                // Returning null tells the framework to accept the source unchanged.
                return null;
            }
            // offsetByCodePoints steps over whole code points, keeping surrogate pairs together.
            int accepted = Character.offsetByCodePoints(source, start, remaining);
            return source.subSequence(start, accepted);
        };
    }

    /** Applies the length limit and throttles over-limit feedback to one toast per 1.5 seconds. */
    public static InputFilter characterLimitToast(
            Context context, int maximumCharacters, CharSequence message) {
        return new InputFilter() {
            private static final long TOAST_THROTTLE_MILLIS = 1_500L;
            // Kept per filter instance. Starting at zero lets the first over-limit edit show a
            // toast right away once uptime exceeds the throttle.
            private long lastToastAt;

            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                    Spanned destination, int destinationStart, int destinationEnd) {
                int remaining = maximumCharacters
                        - Character.codePointCount(destination, 0, destination.length())
                        + Character.codePointCount(
                                destination, destinationStart, destinationEnd);
                // Clamped at zero so a pure deletion (empty source) from text already over the
                // limit is still accepted instead of reaching the toast path.
                remaining = Math.max(remaining, 0);
                if (Character.codePointCount(source, start, end) <= remaining) {
                    return null;
                }
                long now = SystemClock.uptimeMillis();
                if (now - lastToastAt >= TOAST_THROTTLE_MILLIS) {
                    lastToastAt = now;
                    // Uses the application context, not the one passed in.
                    Toast.makeText(context.getApplicationContext(), message,
                            Toast.LENGTH_SHORT).show();
                }
                if (remaining <= 0) {
                    return "";
                }
                int accepted = Character.offsetByCodePoints(source, start, remaining);
                return source.subSequence(start, accepted);
            }
        };
    }
}
