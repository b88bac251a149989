/*
 * Draws a cartoon figure entirely from ovals, circles and lines placed at fixed fractions of the
 * view's width and height, so a non-square view stretches it. Every tint except the fixed eye,
 * cheek and shadow colors comes from one base color, blended toward white for a lighter shade and
 * toward black for a darker one. setBaseColor swaps that color and redraws.
 */
package com.selviro.claw.ui.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ClawMascotView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int baseColor = Color.parseColor("#5D5FEF");

    public ClawMascotView(Context context) {
        super(context);
        init();
    }

    public ClawMascotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClawMascotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Software rendering keeps the shadow layer on the first oval visible, since
        // hardware-accelerated canvases support shadow layers on shapes only on newer platform
        // releases.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setBaseColor(String color) {
        baseColor = safeColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        float faceTop = h * 0.34F;
        float bodyBottom = h * 0.83F;

        int deepColor = blend(baseColor, Color.WHITE, 0.32F);
        int darkColor = blend(baseColor, Color.BLACK, 0.16F);

        // The paint keeps its state between frames, and the last strokes leave STROKE set, so FILL
        // is restored first.
        paint.setStyle(Paint.Style.FILL);
        paint.setShadowLayer(h * 0.04F, 0, h * 0.08F, Color.argb(44, 255, 80, 80));
        paint.setColor(Color.argb(64, 255, 122, 122));
        canvas.drawOval(new RectF(w * 0.30F, h * 0.78F, w * 0.70F, h * 0.91F), paint);
        // Cleared so that only the first oval casts a shadow.
        paint.clearShadowLayer();

        // Shapes are painted back to front: the darker side ovals first, then lighter ones shifted
        // up and outward over them, then the body and head, so each later shape covers the earlier
        // ones.
        paint.setColor(darkColor);
        canvas.drawOval(new RectF(w * 0.13F, h * 0.44F, w * 0.36F, h * 0.66F), paint);
        canvas.drawOval(new RectF(w * 0.64F, h * 0.44F, w * 0.87F, h * 0.66F), paint);

        paint.setColor(deepColor);
        canvas.drawOval(new RectF(w * 0.09F, h * 0.38F, w * 0.34F, h * 0.60F), paint);
        canvas.drawOval(new RectF(w * 0.66F, h * 0.38F, w * 0.91F, h * 0.60F), paint);

        paint.setColor(baseColor);
        canvas.drawOval(new RectF(w * 0.28F, faceTop, w * 0.72F, bodyBottom), paint);
        canvas.drawOval(new RectF(w * 0.22F, h * 0.20F, w * 0.78F, h * 0.56F), paint);

        paint.setColor(deepColor);
        canvas.drawOval(new RectF(w * 0.36F, h * 0.53F, w * 0.64F, h * 0.78F), paint);

        paint.setColor(Color.rgb(42, 30, 30));
        // Circle radii scale with the height only, so the eyes, highlights and cheeks stay round
        // in a stretched view.
        canvas.drawCircle(w * 0.39F, h * 0.36F, h * 0.038F, paint);
        canvas.drawCircle(w * 0.61F, h * 0.36F, h * 0.038F, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(w * 0.38F, h * 0.35F, h * 0.012F, paint);
        canvas.drawCircle(w * 0.60F, h * 0.35F, h * 0.012F, paint);

        paint.setColor(Color.rgb(255, 174, 142));
        canvas.drawCircle(w * 0.33F, h * 0.45F, h * 0.024F, paint);
        canvas.drawCircle(w * 0.67F, h * 0.45F, h * 0.024F, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(h * 0.018F);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(darkColor);
        canvas.drawLine(w * 0.43F, h * 0.23F, w * 0.41F, h * 0.10F, paint);
        canvas.drawLine(w * 0.57F, h * 0.23F, w * 0.59F, h * 0.10F, paint);
        // Set back to FILL so the stalk tips are solid dots at the line ends.
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(w * 0.41F, h * 0.10F, h * 0.022F, paint);
        canvas.drawCircle(w * 0.59F, h * 0.10F, h * 0.022F, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(h * 0.015F);
        for (int i = 0; i < 3; i++) {
            // The stroke pairs start at 0.57, 0.65 and 0.73 of the height, and each one slants
            // outward and down by 0.04 of the height.
            float y = h * (0.57F + i * 0.08F);
            canvas.drawLine(w * 0.31F, y, w * 0.22F, y + h * 0.04F, paint);
            canvas.drawLine(w * 0.69F, y, w * 0.78F, y + h * 0.04F, paint);
        }
    }

    /**
     * Any text that Color.parseColor rejects falls back to the field's initial color.
     */
    private static int safeColor(String color) {
        try {
            return Color.parseColor(color);
        } catch (Exception ignored) {
            return Color.parseColor("#5D5FEF");
        }
    }

    /**
     * Interpolates each ARGB channel linearly and truncates the result: red 100 moving toward 255
     * at ratio 0.32 gives 100 + 155 × 0.32 = 149.6, stored as 149.
     */
    private static int blend(int from, int to, float ratio) {
        int alpha = (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * ratio);
        int red = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * ratio);
        int green = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * ratio);
        int blue = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * ratio);
        return Color.argb(alpha, red, green, blue);
    }
}
