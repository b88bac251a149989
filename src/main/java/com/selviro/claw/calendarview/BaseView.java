/*
 * Turns taps into day clicks and paints each day cell for the month and week grids. A touch that
 * goes down and lifts within 24 pixels of where it started calls performClick. performClick asks
 * the subclass getIndex for the day under the lift point and passes it to the owning
 * CalendarView.onDayClicked. drawCell asks the same owner for the day's scheme and selection, then
 * calls the subclass hooks for selection, scheme and text, in that order. It casts this to
 * WeekView or MonthView according to the weekRow flag. While calendarView is null, every day
 * counts as in range, none is selected and none has a scheme.
 */
package com.selviro.claw.calendarview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared state of the month and week painters: the days shown, the cell size, the text paints the
 * subclasses restyle per cell, and the touch point that picks a day.
 */
public abstract class BaseView extends View {

    /**
     * Cleared and refilled by CalendarView.refresh whenever the shown month, the selection or the
     * mode changes; position i is drawn in column i % 7.
     */
    protected final List<Calendar> mItems = new ArrayList<>();
    protected final Paint mCurMonthTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mOtherMonthTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mSelectTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mSchemePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Stays 0 until onSizeChanged or the first click computes it; getIndex divides by it.
     */
    protected int mItemWidth;
    protected int mItemHeight;
    /**
     * Last touch point in view pixels; getIndex reads it to find the touched cell.
     */
    protected float mX;
    protected float mY;
    /**
     * Set by the CalendarView constructor; it may stay null for a painter used on its own.
     */
    CalendarView calendarView;
    /**
     * True from ACTION_DOWN until the finger strays too far or the gesture ends.
     */
    private boolean clickPending;

    public BaseView(Context context) {
        super(context);
        // Only the three text paints are centred and sized here; mSchemePaint gets its colour per
        // cell in drawCell.
        for (Paint paint : new Paint[]{mCurMonthTextPaint, mOtherMonthTextPaint, mSelectTextPaint}) {
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(15 * getResources().getDisplayMetrics().density);
        }
        mCurMonthTextPaint.setColor(Color.rgb(51, 51, 51));
        mOtherMonthTextPaint.setColor(Color.rgb(180, 181, 196));
        mSelectTextPaint.setColor(Color.WHITE);
        mSchemePaint.setStyle(Paint.Style.FILL);
        // Fixed at 48 dp per row, so a density of 2 gives 96 pixels.
        mItemHeight = Math.round(48 * getResources().getDisplayMetrics().density);
    }

    protected int getCalendarPaddingLeft() {
        return getPaddingLeft();
    }

    protected int getCalendarPaddingRight() {
        return getPaddingRight();
    }

    protected boolean isInRange(Calendar calendar) {
        // With no owner, every day is treated as in range and so as clickable.
        return calendarView == null || calendarView.isInRange(calendar);
    }

    protected boolean isSelected(Calendar calendar) {
        // isSameDay compares only year, month and day, so a freshly built Calendar for the
        // selection still matches the grid's cell.
        return calendarView != null && calendar.isSameDay(calendarView.getSelectedCalendar());
    }

    protected Calendar schemeOf(Calendar calendar) {
        return calendarView == null ? null : calendarView.schemeOf(calendar);
    }

    /** The day under the last touch point, or null when the touch is outside the cells. */
    protected abstract Calendar getIndex();

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer division drops the remainder: width 1080 with padding 20 and 20 gives 1040 / 7 =
        // 148, leaving 4 pixels unused at the right.
        mItemWidth = (w - getCalendarPaddingLeft() - getCalendarPaddingRight()) / 7;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mX = event.getX();
                mY = event.getY();
                clickPending = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // The limit is 24 raw pixels, not dp. Once cleared, the flag stays cleared even if
                // the finger comes back.
                if (clickPending && Math.hypot(event.getX() - mX, event.getY() - mY) > 24) {
                    clickPending = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (clickPending) {
                    // The lift point replaces the down point, so the hit test uses where the
                    // finger left, at most 24 pixels away.
                    mX = event.getX();
                    mY = event.getY();
                    performClick();
                }
                clickPending = false;
                break;
            default:
                // ACTION_CANCEL and any other action drop the pending click.
                clickPending = false;
                break;
        }
        // Returning true for every action, including DOWN, keeps the rest of the gesture coming to
        // this view.
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        // Handles a click that arrives before onSizeChanged; if the width still gives 0, no hit
        // test runs, so getIndex never divides by zero.
        if (mItemWidth <= 0) {
            mItemWidth = (getWidth() - getCalendarPaddingLeft() - getCalendarPaddingRight()) / 7;
        }
        Calendar calendar = mItemWidth > 0 ? getIndex() : null;
        if (calendar != null && calendarView != null) {
            calendarView.onDayClicked(calendar);
        }
        return true;
    }

    /** Paints one cell: the selection and scheme hooks first, then the text. */
    void drawCell(Canvas canvas, Calendar calendar, int x, int y, boolean weekRow) {
        Calendar scheme = schemeOf(calendar);
        boolean hasScheme = scheme != null;
        if (hasScheme) {
            // Copies the scheme onto the cell object, so the hooks can read scheme text and colour
            // from the calendar argument.
            calendar.setScheme(scheme.getScheme());
            calendar.setSchemeColor(scheme.getSchemeColor());
            mSchemePaint.setColor(scheme.getSchemeColor());
        }
        boolean selected = isSelected(calendar);
        // An unselected day always gets its scheme mark; for a selected day, the onDrawSelected
        // return value decides.
        boolean drawScheme = !selected;
        if (selected) {
            drawScheme = weekRow
                    ? ((WeekView) this).onDrawSelected(canvas, calendar, x, hasScheme)
                    : ((MonthView) this).onDrawSelected(canvas, calendar, x, y, hasScheme);
        }
        if (hasScheme && drawScheme) {
            if (weekRow) {
                ((WeekView) this).onDrawScheme(canvas, calendar, x);
            } else {
                ((MonthView) this).onDrawScheme(canvas, calendar, x, y);
            }
        }
        // Text is drawn last so it sits on top of the selection and the scheme mark.
        if (weekRow) {
            ((WeekView) this).onDrawText(canvas, calendar, x, hasScheme, selected);
        } else {
            ((MonthView) this).onDrawText(canvas, calendar, x, y, hasScheme, selected);
        }
    }
}
