/*
 * Draws a one-row week strip where each cell shows a weekday label above the day number, with a
 * rounded capsule behind the selected day that spans almost the full height and a dot at the
 * bottom for days with a scheme. onMeasure makes the view the item height plus a 24dp label band,
 * and the date row is pushed down by a fixed 36dp so it sits below the labels. getIndex maps a
 * touch x to one of the week's items and returns null outside the padded area.
 */
package com.selviro.claw.ui.schedule;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.selviro.claw.R;
import com.selviro.claw.calendarview.Calendar;
import com.selviro.claw.calendarview.WeekView;

public class ClawCalendarWeekView extends WeekView {
    /**
     * Indexed by Calendar.getWeek(), with index 0 being the Sunday label.
     */
    private static final int[] WEEK_LABEL_RES = {
            R.string.claw_schedule_week_sun, R.string.claw_schedule_week_mon,
            R.string.claw_schedule_week_tue, R.string.claw_schedule_week_wed,
            R.string.claw_schedule_week_thu, R.string.claw_schedule_week_fri,
            R.string.claw_schedule_week_sat
    };
    private static final int WEEK_LABEL_HEIGHT_DP = 24;
    private static final int WEEK_COUNT = 7;
    private static final int BOTTOM_SPACE_DP = 0;
    private static final int CAPSULE_WIDTH_DP = 44;
    private static final int CAPSULE_RADIUS_DP = 16;
    private static final int CAPSULE_TOP_INSET_DP = 4;
    private static final int CAPSULE_BOTTOM_INSET_DP = 2;
    private static final int WEEK_TEXT_CENTER_Y_DP = 22;
    private static final int DATE_ROW_TOP_DP = 36;

    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint schemePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint weekTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public ClawCalendarWeekView(Context context) {
        super(context);
        selectedPaint.setColor(Color.rgb(99, 101, 242));
        selectedPaint.setStyle(Paint.Style.FILL);
        schemePaint.setColor(Color.rgb(99, 101, 242));
        schemePaint.setStyle(Paint.Style.FILL);
        weekTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {
        float width = Math.min(dp(CAPSULE_WIDTH_DP), mItemWidth);
        float left = x + ((mItemWidth - width) / 2f);
        float top = dp(CAPSULE_TOP_INSET_DP);
        // The capsule runs from 4dp below the top to 2dp above the bottom, so it covers both the
        // label and the date.
        float bottom = getHeight() - dp(CAPSULE_BOTTOM_INSET_DP);
        rect.set(left, top, left + width, bottom);
        canvas.drawRoundRect(rect, dp(CAPSULE_RADIUS_DP), dp(CAPSULE_RADIUS_DP), selectedPaint);
        return false;
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x) {
        // The dot sits 5dp above the view's bottom edge, inside the capsule's 2dp bottom inset
        // area.
        canvas.drawCircle(x + mItemWidth / 2f, getHeight() - dp(5), dp(2), schemePaint);
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
        int cx = x + mItemWidth / 2;
        int week = calendar.getWeek();
        // An out-of-range weekday falls back to index 0 instead of indexing past WEEK_LABEL_RES.
        if (week < 0 || week >= WEEK_COUNT) week = 0;

        weekTextPaint.setTextSize(dp(14));
        weekTextPaint.setColor(isSelected ? Color.WHITE : Color.rgb(174, 177, 188));
        weekTextPaint.setFakeBoldText(isSelected);
        Paint.FontMetrics wfm = weekTextPaint.getFontMetrics();
        // weekTextPaint is center-aligned, so cx is the label's horizontal middle, and the
        // ascent/descent term centers it vertically on 22dp.
        canvas.drawText(getContext().getString(WEEK_LABEL_RES[week]), cx, dp(WEEK_TEXT_CENTER_Y_DP) - (wfm.ascent + wfm.descent) / 2f, weekTextPaint);

        // Both base paints get the size on each draw because either one may be picked below.
        mCurMonthTextPaint.setTextSize(dp(15));
        mSelectTextPaint.setTextSize(dp(15));
        Paint paint = isSelected ? mSelectTextPaint : mCurMonthTextPaint;
        paint.setColor(isSelected ? Color.WHITE : Color.rgb(99, 101, 242));
        paint.setFakeBoldText(isSelected);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Example at density 2 with mItemHeight 100: the date's vertical center is 72 + 50 = 122
        // px before the baseline shift.
        canvas.drawText(String.valueOf(calendar.getDay()), cx, dp(DATE_ROW_TOP_DP) + (mItemHeight / 2f) - (fm.ascent + fm.descent) / 2f, paint);
    }

    @Override
    protected Calendar getIndex() {
        // Touches on or past the left or right padding edge select nothing.
        if (mX <= getCalendarPaddingLeft() || mX >= getWidth() - getCalendarPaddingRight()) {
            return null;
        }
        // Example: padding 0, mItemWidth 150 and mX 500 give position 3; leftover width past seven
        // cells is clamped to the last cell.
        int position = (int) (mX - getCalendarPaddingLeft()) / mItemWidth;
        if (position >= WEEK_COUNT) {
            position = WEEK_COUNT - 1;
        }
        // With fewer items than cells, the trailing cells select nothing.
        if (position < 0 || position >= mItems.size()) {
            return null;
        }
        return mItems.get(position);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        // The height spec is ignored; e.g. at density 2 with mItemHeight 100 the height is 100 +
        // 48 + 0 = 148 px.
        setMeasuredDimension(width, mItemHeight + dp(WEEK_LABEL_HEIGHT_DP) + dp(BOTTOM_SPACE_DP));
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
