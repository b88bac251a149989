package com.selviro.claw.calendarview;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selviro.claw.R;

/**
 * The row of weekday labels above the month grid. Subclasses add their own label views; the plain
 * bar used when a layout names none builds seven centred labels.
 */
public class WeekBar extends LinearLayout {

    private static final int[] LABELS = {
            R.string.claw_schedule_week_sun, R.string.claw_schedule_week_mon,
            R.string.claw_schedule_week_tue, R.string.claw_schedule_week_wed,
            R.string.claw_schedule_week_thu, R.string.claw_schedule_week_fri,
            R.string.claw_schedule_week_sat
    };

    public WeekBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    static WeekBar createDefault(Context context) {
        WeekBar bar = new WeekBar(context);
        for (int res : LABELS) {
            TextView label = new TextView(context);
            label.setGravity(Gravity.CENTER);
            label.setText(res);
            bar.addView(label, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        return bar;
    }

    /** Called whenever a day is selected; weekStart is 1 for Sunday, 2 for Monday, 7 for Saturday. */
    protected void onDateSelected(Calendar calendar, int weekStart, boolean isClick) {
    }

    protected void onWeekStartChange(int weekStart) {
    }

    public void onCalendarViewModeChanged(boolean isMonthView) {
    }

    /** The label column of the calendar's weekday for the given week start. */
    protected int getViewIndexByCalendar(Calendar calendar, int weekStart) {
        int week = calendar.getWeek();
        if (weekStart == 2) {
            return (week + 6) % 7;
        }
        if (weekStart == 7) {
            return (week + 1) % 7;
        }
        return week;
    }
}
