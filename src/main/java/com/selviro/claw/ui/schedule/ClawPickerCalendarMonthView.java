/*
 * Draws each day cell of the date picker's month grid. In-range days of the shown month get a
 * light filled circle, today gets an extra outlined ring, and the selected day gets a filled
 * accent circle. The day number is drawn centred on top. Days outside the selectable range get no
 * circle and grey text, so they look disabled. Scheme markers are not drawn.
 */
package com.selviro.claw.ui.schedule;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.selviro.claw.calendarview.Calendar;
import com.selviro.claw.calendarview.MonthView;

public class ClawPickerCalendarMonthView extends MonthView {
    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Stroke-only, so today's ring sits over the light fill drawn just before it.
     */
    private final Paint todayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ClawPickerCalendarMonthView(Context context) {
        super(context);
        normalPaint.setColor(Color.rgb(247, 247, 254));
        normalPaint.setStyle(Paint.Style.FILL);

        selectedPaint.setColor(Color.rgb(106, 112, 255));
        selectedPaint.setStyle(Paint.Style.FILL);

        todayPaint.setColor(Color.rgb(106, 112, 255));
        todayPaint.setStyle(Paint.Style.STROKE);
        todayPaint.setStrokeWidth(dp(1.5f));
    }

    /**
     * Days outside the selectable range get no accent circle even when selected.
     */
    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        if (!isInRange(calendar)) {
            return false;
        }
        drawDayCircle(canvas, x, y, selectedPaint);
        return false;
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        // A selection counts only in range; the selected day skips the light fill because its
        // accent circle comes from onDrawSelected.
        boolean selected = isSelected && isInRange(calendar);
        if (isInRange(calendar) && calendar.isCurrentMonth() && !selected) {
            drawDayCircle(canvas, x, y, normalPaint);
            if (calendar.isCurrentDay()) {
                drawDayCircle(canvas, x, y, todayPaint);
            }
        }

        int cx = x + mItemWidth / 2;
        int cy = y + mItemHeight / 2;
        // The base-class paints are shared between cells, so bold, size and colour are set on
        // every call to keep one cell's style from carrying into the next.
        Paint textPaint = selected ? mSelectTextPaint
                : calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint;
        textPaint.setFakeBoldText(selected);
        textPaint.setTextSize(dp(15));
        textPaint.setColor(isInRange(calendar)
                ? selected ? Color.WHITE : calendar.isCurrentMonth() ? Color.rgb(106, 112, 255) : Color.rgb(180, 181, 196)
                : Color.rgb(180, 181, 196));
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Centres the text vertically: ascent is negative, so with ascent -14 and descent 4 the
        // baseline is cy + 5.
        float baselineY = cy - (fontMetrics.ascent + fontMetrics.descent) / 2;
        canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY, textPaint);
    }

    private void drawDayCircle(Canvas canvas, int x, int y, Paint paint) {
        float cx = x + mItemWidth / 2f;
        float cy = y + mItemHeight / 2f;
        // The radius is a fixed 17dp whatever the cell size.
        canvas.drawCircle(cx, cy, dp(17), paint);
    }

    /**
     * Rounds half up by adding 0.5 before truncating.
     */
    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
