// Stand-in for the AndroidPicker WheelPicker library (served only outside Maven Central): a layout
// holding a wheel, with its style setters.
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

public class BaseWheelLayout extends LinearLayout {
    protected final WheelView wheelView;

    public BaseWheelLayout(Context context) {
        this(context, null);
    }

    public BaseWheelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        wheelView = new WheelView(context);
        addView(wheelView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    /**
     * The indicator flag is stored, but WheelView.onDraw never reads it. This stub therefore draws
     * no indicator lines around the selected row, unlike the library.
     */
    public void setIndicatorEnabled(boolean enabled) { wheelView.indicatorEnabled = enabled; wheelView.invalidate(); }
    public void setCurtainEnabled(boolean enabled) { wheelView.curtainEnabled = enabled; wheelView.invalidate(); }
    public void setAtmosphericEnabled(boolean enabled) { wheelView.atmosphericEnabled = enabled; wheelView.invalidate(); }
    public void setCurtainColor(int color) { wheelView.curtainColor = color; wheelView.invalidate(); }
    public void setCurtainCorner(int corner) { wheelView.curtainCorner = corner; wheelView.invalidate(); }
    public void setCurtainRadius(float radius) { wheelView.curtainRadius = radius; wheelView.invalidate(); }
    public void setVisibleItemCount(int count) { wheelView.visibleItemCount = Math.max(1, count); wheelView.requestLayout(); }
    public void setSelectedTextBold(boolean bold) { wheelView.selectedTextBold = bold; wheelView.invalidate(); }
    public void setSelectedTextColor(int color) { wheelView.selectedTextColor = color; wheelView.invalidate(); }
    public void setTextColor(int color) { wheelView.textColor = color; wheelView.invalidate(); }
    public void setSelectedTextSize(float size) { wheelView.selectedTextSize = size; wheelView.requestLayout(); }
    public void setTextSize(float size) { wheelView.textSize = size; wheelView.requestLayout(); }
}
