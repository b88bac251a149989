// Stand-in for the ShapeView library's com.hjq.shape.builder.ShapeDrawableBuilder (JitPack only, not
// on Maven Central): collects a solid colour, a stroke and a corner radius and paints them as the
// background of the view it belongs to.
package com.hjq.shape.builder;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

public final class ShapeDrawableBuilder {

    private final View view;
    private int solidColor;
    private int strokeColor;
    private int strokeSize;
    private float radius;

    /**
     * Only the solid colour and corner radius of an existing GradientDrawable background are
     * carried over. This stub reads no XML shape attributes, unlike the library's builder.
     */
    public ShapeDrawableBuilder(View view) {
        this.view = view;
        Drawable background = view.getBackground();
        if (background instanceof GradientDrawable) {
            GradientDrawable gradient = (GradientDrawable) background;
            if (gradient.getColor() != null) {
                solidColor = gradient.getColor().getDefaultColor();
            }
            radius = gradient.getCornerRadius();
        }
    }

    public ShapeDrawableBuilder setSolidColor(int color) {
        solidColor = color;
        return this;
    }

    public ShapeDrawableBuilder setStrokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public ShapeDrawableBuilder setStrokeSize(int size) {
        strokeSize = size;
        return this;
    }

    public ShapeDrawableBuilder setRadius(float radius) {
        this.radius = radius;
        return this;
    }

    public int getSolidColor() {
        return solidColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getStrokeSize() {
        return strokeSize;
    }

    public Drawable buildBackgroundDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(solidColor);
        drawable.setCornerRadius(radius);
        if (strokeSize > 0) {
            drawable.setStroke(strokeSize, strokeColor);
        }
        return drawable;
    }

    public void intoBackground() {
        view.setBackground(buildBackgroundDrawable());
    }
}
