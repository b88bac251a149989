// Stand-in for the AndroidPicker WheelPicker library (served only outside Maven Central): a vertical
// wheel of items; dragging scrolls it and it settles on the item nearest the middle, the current one.
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint curtainPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<?> data = new ArrayList<>();
    private int currentPosition;
    private float dragOffset;
    private float lastY;
    int visibleItemCount = 5;
    int textColor = Color.GRAY, selectedTextColor = Color.BLACK;
    float textSize = 40f, selectedTextSize = 44f;
    boolean selectedTextBold, curtainEnabled, atmosphericEnabled, indicatorEnabled;
    int curtainColor = 0x20000000;
    /**
     * onDraw never reads curtainCorner and rounds all four curtain corners by curtainRadius,
     * whereas the library can round only the chosen corners.
     */
    int curtainCorner;
    float curtainRadius;

    public WheelView(Context context) {
        super(context);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<?> data) {
        this.data = data == null ? new ArrayList<>() : data;
        setDefaultPosition(currentPosition);
    }

    public void setDefaultPosition(int position) {
        currentPosition = data.isEmpty() ? 0 : Math.max(0, Math.min(position, data.size() - 1));
        dragOffset = 0;
        invalidate();
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    @SuppressWarnings("unchecked")
    public <T> T getCurrentItem() {
        return data.isEmpty() ? null : (T) data.get(currentPosition);
    }

    private float itemHeight() {
        return getHeight() > 0 ? getHeight() / (float) visibleItemCount : Math.max(textSize, selectedTextSize) * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (Math.max(textSize, selectedTextSize) * 2 * visibleItemCount);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset += event.getY() - lastY;
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release the wheel jumps straight to the item Math.round(-dragOffset /
                // itemHeight) steps away and stops there. The library's wheel flings and settles
                // with an animation, and this stub offers no selection-change listener.
                int steps = Math.round(-dragOffset / itemHeight());
                setDefaultPosition(currentPosition + steps);
                performClick();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = itemHeight();
        float middle = getHeight() / 2f;
        if (curtainEnabled) {
            curtainPaint.setColor(curtainColor);
            RectF curtain = new RectF(0, middle - itemHeight / 2, getWidth(), middle + itemHeight / 2);
            canvas.drawRoundRect(curtain, curtainRadius, curtainRadius, curtainPaint);
        }
        for (int i = 0; i < data.size(); i++) {
            float y = middle + (i - currentPosition) * itemHeight + dragOffset;
            if (y < -itemHeight || y > getHeight() + itemHeight) continue;
            boolean selected = i == currentPosition;
            textPaint.setColor(selected ? selectedTextColor : textColor);
            textPaint.setTextSize(selected ? selectedTextSize : textSize);
            textPaint.setFakeBoldText(selected && selectedTextBold);
            if (atmosphericEnabled) {
                float distance = Math.min(1f, Math.abs(y - middle) / (getHeight() / 2f + 1));
                textPaint.setAlpha((int) (255 * (1 - 0.7f * distance)));
            }
            canvas.drawText(String.valueOf(data.get(i)), getWidth() / 2f, y - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }
}
