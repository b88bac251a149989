/*
 * Stacks its children vertically. After inflation, it searches its subtree depth-first for the
 * first CalendarView and puts it into week mode without notifying listeners. expand and shrink
 * switch that CalendarView's mode. They return false when there is no CalendarView or it is
 * already in the requested mode.
 */
package com.selviro.claw.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Holds a CalendarView above its content and switches it between the full month (expand) and the
 * single week row (shrink). It starts shrunk.
 */
public class CalendarLayout extends LinearLayout {

    private CalendarView calendarView;

    public CalendarLayout(Context context) {
        this(context, null);
    }

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after the XML children are added, so the search sees them. A CalendarView added
        // later in code is not found.
        calendarView = find(this);
        if (calendarView != null) {
            // notify is false, so OnViewChangeListener does not fire for this initial state.
            calendarView.setMonthMode(false, false);
        }
    }

    /**
     * Pre-order search: a direct child is checked before its own children, and the first match
     * wins.
     */
    private static CalendarView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof CalendarView) {
                return (CalendarView) child;
            }
            if (child instanceof ViewGroup) {
                CalendarView nested = find((ViewGroup) child);
                if (nested != null) {
                    return nested;
                }
            }
        }
        return null;
    }

    public boolean isExpand() {
        return calendarView != null && calendarView.isMonthMode();
    }

    public boolean expand() {
        // When it does switch, showMonthView notifies the view-change listener.
        if (calendarView == null || calendarView.isMonthMode()) {
            return false;
        }
        calendarView.showMonthView();
        return true;
    }

    public boolean shrink() {
        if (calendarView == null || !calendarView.isMonthMode()) {
            return false;
        }
        calendarView.showWeekView();
        return true;
    }
}
