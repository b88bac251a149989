package com.selviro.lib.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts dp and sp to whole pixels with the context's display metrics, rounding to the nearest
 * pixel: 10 dp at density 2.75 is 27.5, which gives 28.
 */
public class DisplayUtil {
    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * sp also includes the user's font-size setting, so the result can differ from dpToPx for the
     * same value.
     */
    public static int spToPx(Context context, float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()));
    }
}
