package com.selviro.claw.calendarview;

import android.content.Context;
import android.graphics.Canvas;

/**
 * One month as a grid of seven columns and as many week rows as the month spans. Leading and
 * trailing days of the neighbouring months fill the first and last rows.
 */
public abstract class MonthView extends BaseView {

    int lineCount;

    public MonthView(Context context) {
        super(context);
    }

    /** Returns true when the scheme mark should still be painted under the selection. */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mItemHeight * Math.max(lineCount, 1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < mItems.size(); i++) {
            int x = getCalendarPaddingLeft() + (i % 7) * mItemWidth;
            int y = (i / 7) * mItemHeight;
            drawCell(canvas, mItems.get(i), x, y, false);
        }
    }

    @Override
    protected Calendar getIndex() {
        if (mX <= getCalendarPaddingLeft() || mX >= getWidth() - getCalendarPaddingRight()) {
            return null;
        }
        int column = Math.min((int) (mX - getCalendarPaddingLeft()) / mItemWidth, 6);
        int row = (int) mY / mItemHeight;
        int position = row * 7 + column;
        return position >= 0 && position < mItems.size() ? mItems.get(position) : null;
    }
}
