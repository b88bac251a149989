/*
 * Draws each day cell of a month grid: a filled rounded capsule behind the selected day, a small
 * dot near the bottom of days with a scheme, and the day number centered in the cell, with sizes
 * scaled by dp() and text paints reconfigured on every draw.
 */
package com.selviro.claw.ui.schedule;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.selviro.claw.calendarview.Calendar;
import com.selviro.claw.calendarview.MonthView;

public class ClawCalendarMonthView extends MonthView {
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint schemePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public ClawCalendarMonthView(Context context) {
        super(context);
        selectedPaint.setColor(Color.rgb(99, 101, 242));
        selectedPaint.setStyle(Paint.Style.FILL);
        schemePaint.setColor(Color.rgb(99, 101, 242));
        schemePaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        // The capsule is at most 42dp wide and shrinks to the cell width on narrow cells; it is
        // then centered both horizontally and vertically within the cell.
        float width = Math.min(dp(42), mItemWidth);
        float height = dp(46);
        float left = x + ((mItemWidth - width) / 2f);
        float top = y + ((mItemHeight - height) / 2f);
        rect.set(left, top, left + width, top + height);
        canvas.drawRoundRect(rect, dp(16), dp(16), selectedPaint);
        return false;
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
        canvas.drawCircle(x + (mItemWidth / 2f), y + mItemHeight - dp(6), dp(2), schemePaint);
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        int cx = x + (mItemWidth / 2);
        int cy = y + (mItemHeight / 2);
        Paint paint = calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint;
        if (isSelected) {
            paint = mSelectTextPaint;
        }
        // The base class's text paints are shared, so size, color and boldness are set on every
        // call instead of once at construction.
        paint.setTextSize(dp(15));
        paint.setColor(isSelected ? Color.WHITE : calendar.isCurrentMonth() ? Color.rgb(99, 101, 242) : Color.rgb(180, 181, 196));
        paint.setFakeBoldText(isSelected);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative, so subtracting half of ascent plus descent moves the baseline down
        // until the glyphs' vertical middle sits on cy.
        canvas.drawText(String.valueOf(calendar.getDay()), cx, cy - (fm.ascent + fm.descent) / 2f, paint);
    }

    private int dp(float value) {
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 15dp at density 2.75
        // gives 41.25 + 0.5, which becomes 41.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
