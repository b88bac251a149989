/*
 * Draws the seven weekday labels of a calendar header, reorders them when the week start changes,
 * and highlights the selected day only while the calendar shows a single week. Date selection and
 * view-mode callbacks update selectedIndex or weekModeActive, recolor the labels and invalidate.
 * dispatchDraw then paints the rounded highlight before the labels are drawn over it.
 */
package com.selviro.claw.ui.schedule;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selviro.claw.R;
import com.selviro.claw.calendarview.Calendar;
import com.selviro.claw.calendarview.WeekBar;

public class ClawScheduleWeekBar extends WeekBar {

    /**
     * Sunday-first base order; weekLabels rotates through this array by an offset.
     */
    private static final int[] WEEK_LABEL_RES = new int[]{
            R.string.claw_schedule_week_sun,
            R.string.claw_schedule_week_mon,
            R.string.claw_schedule_week_tue,
            R.string.claw_schedule_week_wed,
            R.string.claw_schedule_week_thu,
            R.string.claw_schedule_week_fri,
            R.string.claw_schedule_week_sat
    };

    private static final int SELECTED_INDEX_NONE = -1;

    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF selectedRect = new RectF();

    /**
     * Column of the selected day in the current label order, or SELECTED_INDEX_NONE before any
     * selection.
     */
    private int selectedIndex = SELECTED_INDEX_NONE;
    private boolean weekModeActive;

    public ClawScheduleWeekBar(Context context) {
        super(context);
        setWillNotDraw(false);
        setOrientation(LinearLayout.HORIZONTAL);

        // The inflated children must be TextViews in column order, because updateTextColor and
        // onWeekStartChange cast every child to TextView.
        LayoutInflater.from(context).inflate(R.layout.layout_claw_schedule_week_bar, this, true);

        selectedPaint.setColor(Color.rgb(99, 101, 242));
        selectedPaint.setStyle(Paint.Style.FILL);
        updateTextColor();
    }

    @Override
    protected void onDateSelected(Calendar calendar, int weekStart, boolean isClick) {
        // dispatchDraw bounds-checks the stored index, so an index outside the children draws no
        // highlight.
        selectedIndex = getViewIndexByCalendar(calendar, weekStart);
        updateTextColor();
        invalidate();
    }

    @Override
    protected void onWeekStartChange(int newWeekStart) {
        String[] labels = weekLabels(newWeekStart);
        // Taking the minimum keeps the loop within bounds if the layout holds more or fewer than
        // seven children.
        int count = Math.min(getChildCount(), labels.length);
        for (int i = 0; i < count; i++) {
            TextView tv = (TextView) getChildAt(i);
            tv.setText(labels[i]);
        }
    }

    /**
     * Week start 2 gives offset 1 (Monday to Sunday), 7 gives offset 6 (Saturday to Friday), and
     * anything else keeps Sunday first; e.g. offset 6, i = 1 gives resIndex 7 % 7 = 0, Sunday.
     */
    private String[] weekLabels(int newWeekStart) {
        int offset;
        if (newWeekStart == 2) {
            offset = 1;
        } else if (newWeekStart == 7) {
            offset = 6;
        } else {
            offset = 0;
        }
        int labelCount = WEEK_LABEL_RES.length;
        String[] ordered = new String[labelCount];
        for (int i = 0; i < labelCount; i++) {
            int resIndex = (offset + i) % labelCount;
            ordered[i] = getContext().getString(WEEK_LABEL_RES[resIndex]);
        }
        return ordered;
    }

    @Override
    public void onCalendarViewModeChanged(boolean isMonthView) {
        // Month mode hides the highlight and bold text but keeps selectedIndex, so switching back
        // restores them.
        weekModeActive = !isMonthView;
        updateTextColor();
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Painting before super.dispatchDraw puts the pill under the text. With a 700 px inner
        // width each cell is 100 px; at density 2 the pill is 88 px, so index 3 starts at
        // paddingLeft + 306, centered in its cell.
        if (weekModeActive && selectedIndex >= 0 && selectedIndex < getChildCount()) {
            int innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            float cell = innerWidth / 7f;
            float pill = dp(44);
            float cx = getPaddingLeft() + selectedIndex * cell + (cell - pill) / 2f;
            selectedRect.set(cx, 0, cx + pill, getHeight());
            canvas.drawRoundRect(selectedRect, dp(16), dp(16), selectedPaint);
            // Square off the bottom corners of the selection pill
            canvas.drawRect(cx, getHeight() / 2f, cx + pill, getHeight(), selectedPaint);
        }
        super.dispatchDraw(canvas);
    }

    private void updateTextColor() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tv = (TextView) getChildAt(i);
            // Every label is restyled on each call, so a previously selected column always loses
            // its white bold text.
            boolean selected = weekModeActive && i == selectedIndex;
            tv.setTextColor(selected ? Color.WHITE : Color.rgb(174, 177, 188));
            tv.getPaint().setFakeBoldText(selected);
            tv.invalidate();
        }
    }

    private int dp(float value) {
        // Adding 0.5 before truncating rounds to the nearest pixel.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
