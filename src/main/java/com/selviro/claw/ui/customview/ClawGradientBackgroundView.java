/*
 * Fills the whole view with one gradient, either top-to-bottom linear or radial, from a colors
 * array and a stops array of equal length. Construction loads default colors from a color-array
 * resource, then XML attributes may replace the colors, stops, type, center and radius through
 * setGradient. setGradient accepts only two or more colors with exactly as many stops; otherwise
 * the previous gradient stays. The shader is built lazily in onDraw and cached until the size
 * changes or setGradient clears it.
 */
package com.selviro.claw.ui.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.selviro.claw.R;

import java.util.ArrayList;
import java.util.List;

public class ClawGradientBackgroundView extends View {

    private static final int TYPE_LINEAR = 0;
    private static final int TYPE_RADIAL = 1;
    /**
     * Two stops fit only a two-color gradient, so a longer color list given without stops text is
     * rejected by setGradient.
     */
    private static final float[] DEFAULT_STOPS = new float[]{0f, 1f};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] colors;
    private float[] stops = DEFAULT_STOPS;
    private Shader gradient;
    private int gradientWidth;
    private int gradientHeight;
    private int gradientType = TYPE_LINEAR;
    private float centerXRatio = 0.5f;
    private float centerYRatio = 0f;
    private float radiusRatio = 1f;

    public ClawGradientBackgroundView(Context context) {
        super(context);
        init(context, null);
    }

    public ClawGradientBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ClawGradientBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Loaded before the attributes are read so that the parse fallbacks below have colors to
        // return and to fill undefined array entries from.
        colors = parseColorArray(context, R.array.claw_onboarding_bg_gradient_colors);
        if (attrs == null) {
            return;
        }

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ClawGradientBackgroundView);
        String colorText = typedArray.getString(R.styleable.ClawGradientBackgroundView_clawGradientColors);
        int colorArrayRes = typedArray.getResourceId(R.styleable.ClawGradientBackgroundView_clawGradientColorArray, 0);
        String stopText = typedArray.getString(R.styleable.ClawGradientBackgroundView_clawGradientStops);
        // Any value other than TYPE_RADIAL draws the linear gradient.
        gradientType = typedArray.getInt(R.styleable.ClawGradientBackgroundView_clawGradientType, gradientType);
        centerXRatio = typedArray.getFloat(R.styleable.ClawGradientBackgroundView_clawGradientCenterX, centerXRatio);
        centerYRatio = typedArray.getFloat(R.styleable.ClawGradientBackgroundView_clawGradientCenterY, centerYRatio);
        radiusRatio = typedArray.getFloat(R.styleable.ClawGradientBackgroundView_clawGradientRadiusRatio, radiusRatio);
        typedArray.recycle();
        // A color-array resource wins over the color text when both attributes are set.
        setGradient(
                colorArrayRes == 0 ? parseColors(colorText) : parseColorArray(context, colorArrayRes),
                parseStops(stopText)
        );
    }

    public void setGradient(String colorText, String stopText) {
        setGradient(parseColors(colorText), parseStops(stopText));
    }

    public void setGradient(int[] colors, float[] stops) {
        if (colors == null || stops == null || colors.length < 2 || colors.length != stops.length) {
            return;
        }
        this.colors = colors.clone();
        this.stops = normalizeStops(stops);
        // Clearing the cached shader makes onDraw rebuild it from the new arrays even when the
        // size is unchanged.
        gradient = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }

        // The shader is built in pixel coordinates, so it is rebuilt whenever the width or height
        // differs from the size it was made for.
        if (gradient == null || gradientWidth != width || gradientHeight != height) {
            gradientWidth = width;
            gradientHeight = height;
            gradient = createGradient(width, height);
            paint.setShader(gradient);
        }
        canvas.drawRect(0, 0, width, height, paint);
    }

    private Shader createGradient(int width, int height) {
        if (gradientType == TYPE_RADIAL) {
            float centerX = width * clamp(centerXRatio);
            float centerY = height * clamp(centerYRatio);
            // The radius scales the larger side and is floored at 1 percent of it; with the
            // default ratios, a 400 by 800 view gets radius 800 centered at (200, 0), the middle
            // of the top edge.
            float radius = Math.max(width, height) * Math.max(0.01f, radiusRatio);
            return new RadialGradient(centerX, centerY, radius, colors, stops, Shader.TileMode.CLAMP);
        }
        // Runs from y 0 to the view height and ignores the center and radius ratios.
        return new LinearGradient(0, 0, 0, height, colors, stops, Shader.TileMode.CLAMP);
    }

    /**
     * Items that fail to parse are skipped, so "#FF0000, x, #0000FF" yields two colors; if fewer
     * than two survive, the current colors are returned unchanged.
     */
    private int[] parseColors(String colorText) {
        if (TextUtils.isEmpty(colorText)) {
            return colors;
        }

        String[] items = colorText.split(",");
        List<Integer> parsedColors = new ArrayList<>();
        for (String item : items) {
            try {
                parsedColors.add(Color.parseColor(item.trim()));
            } catch (Exception ignored) {
            }
        }

        if (parsedColors.size() < 2) {
            return colors;
        }

        int[] result = new int[parsedColors.size()];
        for (int i = 0; i < parsedColors.size(); i++) {
            result[i] = parsedColors.get(i);
        }
        return result;
    }

    /**
     * A resource with fewer than two entries is ignored in favor of the current colors; undefined
     * entries take the current color at the same index, capped at the last one, or 0 when no
     * colors exist yet.
     */
    private int[] parseColorArray(Context context, int resId) {
        TypedArray typedArray = context.getResources().obtainTypedArray(resId);
        int count = typedArray.length();
        if (count < 2) {
            typedArray.recycle();
            return colors;
        }

        int[] result = new int[count];
        for (int i = 0; i < count; i++) {
            result[i] = typedArray.getColor(i, colors == null || colors.length == 0 ? 0 : colors[Math.min(i, colors.length - 1)]);
        }
        typedArray.recycle();
        return result;
    }

    /**
     * One bad item discards the whole list: "0, 40%, 1" gives {0, 0.4, 1}, but "0, x, 1" falls
     * back to the two default stops.
     */
    private float[] parseStops(String stopText) {
        if (TextUtils.isEmpty(stopText)) {
            return DEFAULT_STOPS;
        }

        String[] items = stopText.split(",");
        float[] parsedStops = new float[items.length];
        for (int i = 0; i < items.length; i++) {
            try {
                parsedStops[i] = parseStop(items[i]);
            } catch (Exception e) {
                return DEFAULT_STOPS;
            }
        }
        return parsedStops;
    }

    /**
     * Clamps each stop to 0..1 and raises it to at least the previous one, so {0.2, 1.5, 0.5}
     * becomes {0.2, 1, 1}; the caller's array is not modified.
     */
    private float[] normalizeStops(float[] source) {
        float[] result = source.clone();
        result[0] = clamp(result[0]);
        for (int i = 1; i < result.length; i++) {
            result[i] = Math.max(result[i - 1], clamp(result[i]));
        }
        return result;
    }

    private float parseStop(String stopText) {
        String text = stopText.trim();
        // A trailing percent sign divides by 100, so "40 %" and "0.4" both give 0.4.
        if (text.endsWith("%")) {
            return Float.parseFloat(text.substring(0, text.length() - 1).trim()) / 100f;
        }
        return Float.parseFloat(text);
    }

    private float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }
}
