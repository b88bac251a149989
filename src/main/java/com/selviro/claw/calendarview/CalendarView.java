/*
 * Keeps the selected date, the shown month, the allowed range and the scheme map. refresh rebuilds
 * both painters' day lists from that state after every change. Painters call back through
 * isInRange, schemeOf and onDayClicked. A click goes through onDayClicked into select, which
 * updates the state, refreshes, then tells the weekday bar and the listeners. In month mode,
 * paging moves only shownMonth and leaves the selection alone; in week mode, it moves the
 * selection by a week. Every touch event reaches the gesture detector before normal dispatch, so a
 * fling can page while the painters still see taps.
 */
package com.selviro.claw.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.HashMap;
import java.util.Map;

/**
 * Month and week calendar. The painters are named in the layout by class name (month_view,
 * week_view, week_bar_view); the weekday bar sits above the month grid, and in week mode a single
 * week row is shown instead of the grid. A horizontal swipe pages to the next or previous month
 * (week in week mode). Weeks start on Sunday.
 */
public class CalendarView extends FrameLayout {

    /**
     * Custom attributes are read directly by namespace and name, not through a styleable array.
     */
    private static final String APP_NS = "http://schemas.android.com/apk/res-auto";
    /**
     * Only passed to the bar hooks; the grids always start on Sunday through their own % 7
     * arithmetic, so changing this value moves no column.
     */
    private static final int WEEK_START_SUNDAY = 1;

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnViewChangeListener {
        void onViewChange(boolean isMonthView);
    }

    private final WeekBar weekBar;
    private final MonthView monthView;
    private final WeekView weekView;
    private final int weekBarHeight;
    private final GestureDetector gestureDetector;
    /**
     * Keys are the yyyyMMdd strings from Calendar.toString; the values supply the scheme text and
     * colour copied into cells at draw time.
     */
    private final Map<String, Calendar> schemes = new HashMap<>();
    private OnCalendarSelectListener selectListener;
    private OnMonthChangeListener monthChangeListener;
    private OnViewChangeListener viewChangeListener;
    /**
     * In month mode these two can diverge, because paging changes shownMonth but not selected.
     */
    private LocalDate selected = LocalDate.now();
    private YearMonth shownMonth = YearMonth.now();
    /**
     * Inclusive bounds for clicks, week paging and month paging.
     */
    private LocalDate minDate = LocalDate.of(1971, 1, 1);
    private LocalDate maxDate = LocalDate.of(2100, 12, 31);
    /**
     * The layout starts in month mode; CalendarLayout switches it to week mode after inflation.
     */
    private boolean monthMode = true;
    private boolean integratedWeekView;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        weekBarHeight = Math.round(32 * density);
        // With no attributes, every class name is null and the built-in painters and default bar
        // are used.
        String monthClass = attrs == null ? null : attrs.getAttributeValue(APP_NS, "month_view");
        String weekClass = attrs == null ? null : attrs.getAttributeValue(APP_NS, "week_view");
        String barClass = attrs == null ? null : attrs.getAttributeValue(APP_NS, "week_bar_view");
        MonthView month = create(context, monthClass, MonthView.class);
        monthView = month != null ? month : new PlainMonthView(context);
        WeekView week = create(context, weekClass, WeekView.class);
        weekView = week != null ? week : new PlainWeekView(context);
        WeekBar bar = create(context, barClass, WeekBar.class);
        weekBar = bar != null ? bar : WeekBar.createDefault(context);
        // The painters need this back-reference before their first draw or click.
        monthView.calendarView = this;
        weekView.calendarView = this;

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        // The bar has a fixed height of 32 dp. Both grids are always added, and refresh chooses
        // which one is visible.
        column.addView(weekBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, weekBarHeight));
        column.addView(monthView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        column.addView(weekView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(column, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Ignores a fling with no first event, one that is more vertical than horizontal,
                // or one that travels less than 48 dp across; at density 3 that is 144 pixels.
                if (e1 == null || Math.abs(velocityX) < Math.abs(velocityY)
                        || Math.abs(e2.getX() - e1.getX()) < 48 * density) {
                    return false;
                }
                // Negative velocityX is a leftward swipe, which goes forward.
                if (velocityX < 0) {
                    scrollToNext(true);
                } else {
                    scrollToPre(true);
                }
                return true;
            }
        });
        // The bar hook runs before the first refresh, during construction.
        weekBar.onWeekStartChange(WEEK_START_SUNDAY);
        refresh();
    }

    private static <T extends View> T create(Context context, String className, Class<T> type) {
        if (className == null || className.isEmpty()) {
            return null;
        }
        try {
            // The named class needs a public constructor that takes a Context. A class that is not
            // a subtype of type fails in asSubclass. Every failure is rethrown as
            // IllegalArgumentException.
            return Class.forName(className).asSubclass(type).getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException | ClassCastException error) {
            throw new IllegalArgumentException("Cannot create calendar part " + className, error);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detector's result is ignored, so the event is always dispatched on to the children
        // as well.
        gestureDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /** With an integrated week view the week row draws its own weekday labels, so the bar hides in week mode. */
    public void setIntegratedWeekView(boolean integrated) {
        integratedWeekView = integrated;
        refresh();
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        selectListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthChangeListener = listener;
    }

    public void setOnViewChangeListener(OnViewChangeListener listener) {
        viewChangeListener = listener;
    }

    public Calendar getSelectedCalendar() {
        // Built fresh on each call. currentMonth is always true, because the selected date's own
        // month is passed as the shown month.
        return Calendar.of(selected, selected.getYear(), selected.getMonthValue());
    }

    public int getCurYear() {
        // Reads the system clock, not the selection or the shown month.
        return LocalDate.now().getYear();
    }

    public int getCurMonth() {
        return LocalDate.now().getMonthValue();
    }

    public int getCurDay() {
        return LocalDate.now().getDayOfMonth();
    }

    public boolean isMonthMode() {
        return monthMode;
    }

    public void setRange(int minYear, int minMonth, int minDay, int maxYear, int maxMonth, int maxDay) {
        // LocalDate.of throws for an impossible day; the new bounds are applied on the following
        // refresh.
        minDate = LocalDate.of(minYear, minMonth, minDay);
        maxDate = LocalDate.of(maxYear, maxMonth, maxDay);
        refresh();
    }

    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        // Replaces the whole map, and null clears all marks. Redrawing is enough, because schemes
        // are looked up while drawing.
        schemes.clear();
        if (schemeDates != null) {
            schemes.putAll(schemeDates);
        }
        monthView.invalidate();
        weekView.invalidate();
    }

    public void scrollToCalendar(int year, int month, int day) {
        scrollToCalendar(year, month, day, false, true);
    }

    public void scrollToCalendar(int year, int month, int day, boolean smoothScroll) {
        scrollToCalendar(year, month, day, smoothScroll, true);
    }

    public void scrollToCalendar(int year, int month, int day, boolean smoothScroll, boolean invokeListener) {
        // Goes through select as a non-click, so isClick is false for the listener.
        select(LocalDate.of(year, month, day), false, invokeListener);
    }

    public void scrollToCurrent() {
        select(LocalDate.now(), false, true);
    }

    public void scrollToNext() {
        scrollToNext(false);
    }

    /** Next month in month mode; in week mode the same weekday one week later is selected. */
    public void scrollToNext(boolean smoothScroll) {
        // In month mode only the displayed month moves; showMonth ignores a step outside the
        // range.
        if (monthMode) {
            showMonth(shownMonth.plusMonths(1));
        } else {
            LocalDate next = selected.plusWeeks(1);
            // A step that would pass maxDate is dropped, not clamped: three days before the limit,
            // one week ahead is four days past it, so nothing moves.
            if (!next.isAfter(maxDate)) {
                select(next, false, true);
            }
        }
    }

    public void scrollToPre() {
        scrollToPre(false);
    }

    public void scrollToPre(boolean smoothScroll) {
        if (monthMode) {
            showMonth(shownMonth.minusMonths(1));
        } else {
            LocalDate previous = selected.minusWeeks(1);
            // Same rule against minDate for stepping back.
            if (!previous.isBefore(minDate)) {
                select(previous, false, true);
            }
        }
    }

    /** Height of the weekday bar plus as many week rows as the month spans. */
    public int getMonthCalendarHeight(int year, int month) {
        // A month of 31 days starting on Saturday has offset 6, and (6 + 31 + 6) / 7 gives 6 rows,
        // so the result is the bar height plus six row heights.
        return weekBarHeight + lineCount(YearMonth.of(year, month)) * monthView.mItemHeight;
    }

    public int getWeekCalendarHeight() {
        // Forces a measure pass so the height is known even while the week row is GONE; a negative
        // width becomes 0.
        weekView.measure(MeasureSpec.makeMeasureSpec(Math.max(getWidth(), 0), MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Leaves out the bar exactly when refresh hides it in week mode.
        return weekView.getMeasuredHeight() + (integratedWeekView ? 0 : weekBarHeight);
    }

    public void showMonthView() {
        setMonthMode(true, true);
    }

    public void showWeekView() {
        setMonthMode(false, true);
    }

    void setMonthMode(boolean month, boolean notify) {
        // Returns at once when the mode is unchanged, so no refresh and no listener call happen.
        if (monthMode == month) {
            return;
        }
        monthMode = month;
        if (month) {
            // Entering month mode jumps back to the selected date's month and discards any earlier
            // paging.
            shownMonth = YearMonth.from(selected);
        }
        refresh();
        // The bar is told after refresh, so the grid visibility is already updated.
        weekBar.onCalendarViewModeChanged(month);
        if (notify && viewChangeListener != null) {
            viewChangeListener.onViewChange(month);
        }
    }

    boolean isInRange(Calendar calendar) {
        // Both ends are inclusive.
        LocalDate date = calendar.toLocalDate();
        return !date.isBefore(minDate) && !date.isAfter(maxDate);
    }

    Calendar schemeOf(Calendar calendar) {
        // Returns null when no mark is stored under the day's key.
        return schemes.get(calendar.toString());
    }

    void onDayClicked(Calendar calendar) {
        // An out-of-range click only reaches onCalendarOutOfRange and leaves the selection as it
        // was.
        if (!isInRange(calendar)) {
            if (selectListener != null) {
                selectListener.onCalendarOutOfRange(calendar);
            }
            return;
        }
        select(calendar.toLocalDate(), true, true);
    }

    private void select(LocalDate date, boolean isClick, boolean invokeListener) {
        // State and lists are updated before any callback, so listeners that query this view see
        // the new selection.
        selected = date;
        YearMonth month = YearMonth.from(date);
        // Compared before shownMonth is overwritten, so the month listener fires only when the
        // selection lands in another month.
        boolean monthChanged = !month.equals(shownMonth);
        shownMonth = month;
        refresh();
        Calendar calendar = getSelectedCalendar();
        weekBar.onDateSelected(calendar, WEEK_START_SUNDAY, isClick);
        if (monthChanged && monthChangeListener != null) {
            monthChangeListener.onMonthChange(month.getYear(), month.getMonthValue());
        }
        if (invokeListener && selectListener != null) {
            selectListener.onCalendarSelect(calendar, isClick);
        }
    }

    /**
     * The range check works on whole months, so a month only partly inside the range can still be
     * shown. Repeating the current month is ignored, so the listener fires only on a real change.
     */
    private void showMonth(YearMonth month) {
        if (month.isBefore(YearMonth.from(minDate)) || month.isAfter(YearMonth.from(maxDate))
                || month.equals(shownMonth)) {
            return;
        }
        shownMonth = month;
        refresh();
        if (monthChangeListener != null) {
            monthChangeListener.onMonthChange(month.getYear(), month.getMonthValue());
        }
    }

    private static int lineCount(YearMonth month) {
        // The offset counts the leading days of the previous month, with Sunday first: a month
        // starting on Wednesday gives 3, and with 30 days that makes (3 + 30 + 6) / 7 = 5 rows.
        int offset = month.atDay(1).getDayOfWeek().getValue() % 7;
        return (offset + month.lengthOfMonth() + 6) / 7;
    }

    private void refresh() {
        // The month grid gets lineCount * 7 cells, starting at the Sunday on or before the 1st.
        monthView.mItems.clear();
        int offset = shownMonth.atDay(1).getDayOfWeek().getValue() % 7;
        LocalDate start = shownMonth.atDay(1).minusDays(offset);
        monthView.lineCount = lineCount(shownMonth);
        for (int i = 0; i < monthView.lineCount * 7; i++) {
            monthView.mItems.add(Calendar.of(start.plusDays(i), shownMonth.getYear(), shownMonth.getMonthValue()));
        }
        weekView.mItems.clear();
        // The week row runs Sunday to Saturday around the selection. Its currentMonth flags refer
        // to the selected date's month.
        LocalDate weekStart = selected.minusDays(selected.getDayOfWeek().getValue() % 7);
        for (int i = 0; i < 7; i++) {
            weekView.mItems.add(Calendar.of(weekStart.plusDays(i), selected.getYear(), selected.getMonthValue()));
        }
        monthView.setVisibility(monthMode ? VISIBLE : GONE);
        weekView.setVisibility(monthMode ? GONE : VISIBLE);
        // The bar hides only in week mode with an integrated week view.
        weekBar.setVisibility(!monthMode && integratedWeekView ? GONE : VISIBLE);
        // Layout is requested because the row count, and so the grid height, can change between
        // months.
        monthView.requestLayout();
        monthView.invalidate();
        weekView.invalidate();
    }

    /** Painter used when the layout names no month view: a filled circle behind the selected day. */
    private static final class PlainMonthView extends MonthView {
        /**
         * One selection colour is shared by all cells of this painter.
         */
        private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        PlainMonthView(Context context) {
            super(context);
            selectedPaint.setColor(Color.rgb(99, 101, 242));
        }

        @Override
        protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
            // The circle radius is half the shorter cell side minus 4 pixels. Returning true lets
            // drawCell still paint the scheme dot over the circle.
            canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight / 2f, Math.min(mItemWidth, mItemHeight) / 2f - 4, selectedPaint);
            return true;
        }

        @Override
        protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
            // A dot of radius 4 pixels, centred 8 pixels above the bottom of the cell.
            canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight - 8, 4, mSchemePaint);
        }

        @Override
        protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
            // Selection wins over month membership, so a selected day from a neighbouring month
            // still uses the selection paint.
            Paint paint = isSelected ? mSelectTextPaint : calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint;
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Ascent is negative and descent positive, so subtracting half their sum moves the
            // baseline down and centres the glyphs vertically.
            canvas.drawText(String.valueOf(calendar.getDay()), x + mItemWidth / 2f, y + mItemHeight / 2f - (fm.ascent + fm.descent) / 2f, paint);
        }
    }

    /** Painter used when the layout names no week view. */
    private static final class PlainWeekView extends WeekView {
        private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        PlainWeekView(Context context) {
            super(context);
            selectedPaint.setColor(Color.rgb(99, 101, 242));
        }

        @Override
        protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {
            // The week row is a single row, so every cell is centred at y = mItemHeight / 2.
            canvas.drawCircle(x + mItemWidth / 2f, mItemHeight / 2f, Math.min(mItemWidth, mItemHeight) / 2f - 4, selectedPaint);
            return true;
        }

        @Override
        protected void onDrawScheme(Canvas canvas, Calendar calendar, int x) {
            canvas.drawCircle(x + mItemWidth / 2f, mItemHeight - 8, 4, mSchemePaint);
        }

        @Override
        protected void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
            // The week row ignores currentMonth, so days outside the selected month look the same
            // as the others.
            Paint paint = isSelected ? mSelectTextPaint : mCurMonthTextPaint;
            Paint.FontMetrics fm = paint.getFontMetrics();
            canvas.drawText(String.valueOf(calendar.getDay()), x + mItemWidth / 2f, mItemHeight / 2f - (fm.ascent + fm.descent) / 2f, paint);
        }
    }
}
