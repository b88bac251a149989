/*
 * Image view that draws a soft oval shadow under its image. Construction reads the shadow color,
 * ratios and offset from XML, keeps the original padding and enlarges the bottom padding so the
 * shadow has room. onDraw paints the shadow first as a radial gradient fading from shadowColor to
 * the same RGB at zero alpha, then the image on top. setShadowSpec changes the geometry and
 * padding at runtime, and setShadowTintColor swaps the color's RGB while keeping the default
 * alpha.
 */
package com.selviro.claw.ui.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.selviro.claw.R;

public class ClawFloatingMascotView extends AppCompatImageView {

    private static final float DEFAULT_SHADOW_WIDTH_RATIO = 0.58f;
    private static final float DEFAULT_SHADOW_HEIGHT_RATIO = 0.18f;

    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Color used before XML or tinting; its alpha of 38 out of 255 sets how strong the shadow is.
     */
    private int shadowColor = Color.argb(38, 255, 111, 123);
    /**
     * Color after the XML attributes; setShadowTintColor takes its alpha from here and falls back
     * to its RGB.
     */
    private int defaultShadowColor;
    private float shadowWidthRatio = DEFAULT_SHADOW_WIDTH_RATIO;
    private float shadowHeightRatio = DEFAULT_SHADOW_HEIGHT_RATIO;
    private float shadowBottomOffset;
    private float shadowBottomSpace;
    /**
     * Padding from XML, kept so reserveShadowSpace always adds to the original bottom value and
     * repeated calls don't pile up.
     */
    private int basePaddingLeft;
    private int basePaddingTop;
    private int basePaddingRight;
    private int basePaddingBottom;

    public ClawFloatingMascotView(Context context) {
        this(context, null);
    }

    public ClawFloatingMascotView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClawFloatingMascotView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        // Pixel defaults for 6dp and 30dp; XML can override only the offset.
        shadowBottomOffset = dp(6f);
        shadowBottomSpace = dp(30f);
        basePaddingLeft = getPaddingLeft();
        basePaddingTop = getPaddingTop();
        basePaddingRight = getPaddingRight();
        basePaddingBottom = getPaddingBottom();

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ClawFloatingMascotView);
            shadowColor = typedArray.getColor(R.styleable.ClawFloatingMascotView_clawShadowColor, shadowColor);
            shadowWidthRatio = typedArray.getFloat(R.styleable.ClawFloatingMascotView_clawShadowWidthRatio, DEFAULT_SHADOW_WIDTH_RATIO);
            shadowHeightRatio = typedArray.getFloat(R.styleable.ClawFloatingMascotView_clawShadowHeightRatio, DEFAULT_SHADOW_HEIGHT_RATIO);
            shadowBottomOffset = typedArray.getDimension(R.styleable.ClawFloatingMascotView_clawShadowBottomOffset, shadowBottomOffset);
            typedArray.recycle();
        }
        defaultShadowColor = shadowColor;
        reserveShadowSpace();
    }

    /**
     * 根据当前主机 primary 配置阴影色，只锁定 RGB，保留透明度变量。
     */
    public void setShadowTintColor(@Nullable String primaryColor) {
        // Example: a default of 0x26FF6F7B with "#336699" gives 0x26336699. A null or unparsable
        // string restores the default RGB, and the view redraws only when the color changes.
        int rgb = defaultShadowColor;
        if (primaryColor != null) {
            try {
                rgb = Color.parseColor(primaryColor);
            } catch (IllegalArgumentException ignored) {
            }
        }
        int newColor = (defaultShadowColor & 0xFF000000) | (rgb & 0x00FFFFFF);
        if (shadowColor != newColor) {
            shadowColor = newColor;
            invalidate();
        }
    }

    private void reserveShadowSpace() {
        // Example at density 2 with the default spec and no XML padding: 0 + 12 + 60 = 72 px of
        // bottom padding.
        final int bottomPadding = Math.round(basePaddingBottom + shadowBottomOffset + shadowBottomSpace);
        setPadding(basePaddingLeft, basePaddingTop, basePaddingRight, bottomPadding);
    }

    public void setShadowSpec(float widthRatio, float heightRatio, float bottomOffsetDp) {
        // The three-argument form keeps the default 30dp bottom space.
        setShadowSpec(widthRatio, heightRatio, bottomOffsetDp, 30f);
    }

    public void setShadowSpec(float widthRatio, float heightRatio, float bottomOffsetDp, float bottomSpaceDp) {
        shadowWidthRatio = widthRatio;
        shadowHeightRatio = heightRatio;
        shadowBottomOffset = dp(bottomOffsetDp);
        shadowBottomSpace = dp(bottomSpaceDp);
        reserveShadowSpace();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawShadow(canvas);
        super.onDraw(canvas);
    }

    private void drawShadow(Canvas canvas) {
        final int viewWidth = getWidth();
        final int viewHeight = getHeight();
        // Nothing is drawn before layout gives the view a size, or when the shadow is fully
        // transparent.
        if (viewWidth <= 0 || viewHeight <= 0 || Color.alpha(shadowColor) == 0) {
            return;
        }

        // Ratios are clamped to 0..1 of the view size. A zero result skips drawing, which also
        // keeps the scale below from dividing by zero.
        float ovalWidth = viewWidth * clamp(shadowWidthRatio, 0f, 1f);
        float ovalHeight = viewHeight * clamp(shadowHeightRatio, 0f, 1f);
        if (ovalWidth <= 0f || ovalHeight <= 0f) {
            return;
        }

        float centerX = viewWidth / 2f;
        // Puts the oval's bottom edge shadowBottomOffset above the view's bottom.
        float centerY = viewHeight - shadowBottomOffset - ovalHeight / 2f;
        float radius = ovalWidth / 2f;

        shadowPaint.setShader(new RadialGradient(
                centerX,
                centerY,
                radius,
                shadowColor,
                transparent(shadowColor),
                Shader.TileMode.CLAMP
        ));

        // 纵向压缩圆形，得到椭圆阴影
        canvas.save();
        // Example: a 200 by 300 view with ratios 0.58 and 0.18 gives a 116 by 54 oval. The circle
        // of radius 58 is squeezed by 54/116 about its center, and the gradient is squeezed with
        // it.
        canvas.scale(1f, ovalHeight / ovalWidth, centerX, centerY);
        canvas.drawCircle(centerX, centerY, radius, shadowPaint);
        canvas.restore();
        // The shader is cleared after each draw; a new gradient is built on every onDraw from the
        // current size and color.
        shadowPaint.setShader(null);
    }

    private int transparent(int color) {
        // Fades only the alpha to zero and keeps the RGB, so the gradient's edge doesn't darken
        // toward black.
        return Color.argb(0, Color.red(color), Color.green(color), Color.blue(color));
    }

    private float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    private float dp(float value) {
        // Converts dp to pixels using the display density.
        return value * getResources().getDisplayMetrics().density;
    }
}
