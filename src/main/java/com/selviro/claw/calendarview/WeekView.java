/*
 * Draws one week as a single horizontal row and maps a touch back to the day under it. onDraw
 * places each entry of mItems left to right, starting after the left calendar padding and moving
 * one mItemWidth per cell. getIndex reverses that arithmetic from the touch x held in mX.
 * Subclasses supply the painting of the selection, the scheme mark and the text.
 */
package com.selviro.claw.calendarview;

import android.content.Context;
import android.graphics.Canvas;

/** One week as a single row of seven cells. */
public abstract class WeekView extends BaseView {

    public WeekView(Context context) {
        super(context);
    }

    /** Returns true when the scheme mark should still be painted under the selection. */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the full width offered but fixes the height at one row, mItemHeight, whatever
        // height the parent asks for.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mItemHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < mItems.size(); i++) {
            drawCell(canvas, mItems.get(i), getCalendarPaddingLeft() + i * mItemWidth, 0, true);
        }
    }

    @Override
    protected Calendar getIndex() {
        // A touch on or beyond either padding edge selects no day.
        if (mX <= getCalendarPaddingLeft() || mX >= getWidth() - getCalendarPaddingRight()) {
            return null;
        }
        // With padding 10, cell width 50 and mX 135, (135 - 10) / 50 gives 2, the third cell. The
        // cap at 6 keeps a touch in the leftover pixels at the right end on the seventh cell.
        int position = Math.min((int) (mX - getCalendarPaddingLeft()) / mItemWidth, 6);
        // A row holding fewer than seven items gives null for its empty columns.
        return position >= 0 && position < mItems.size() ? mItems.get(position) : null;
    }
}
