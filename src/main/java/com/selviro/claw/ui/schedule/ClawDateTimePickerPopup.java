/*
 * Shows one popup at a time for picking a date, a time or a bounded whole number, each inflated
 * from its own view binding and placed by showPopup. Every show method calls dismiss first, so the
 * single popupWindow field only ever refers to the latest popup. Dates go in and out as
 * zero-padded year/month/day strings with slashes, and times as two-digit hour and minute joined
 * by a colon. The time and value pickers report every wheel change at once and also report their
 * starting value before showing. The date picker reports only a clicked day and then closes
 * itself.
 */
package com.selviro.claw.ui.schedule;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.selviro.claw.R;
import com.selviro.claw.calendarview.Calendar;
import com.selviro.claw.calendarview.CalendarView;
import com.selviro.claw.databinding.LayoutClawScheduleDatePickerPopupBinding;
import com.selviro.claw.databinding.LayoutClawScheduleTimePickerPopupBinding;
import com.selviro.claw.databinding.LayoutClawScheduleValuePickerPopupBinding;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Locale;
import java.util.function.IntConsumer;
import java.util.function.IntFunction;

public class ClawDateTimePickerPopup {
    /**
     * Widths in dp for the three popup kinds, turned into pixels by dp() at show time.
     */
    private static final int DATE_POPUP_WIDTH_DP = 300;
    private static final int TIME_POPUP_WIDTH_DP = 176;
    private static final int VALUE_POPUP_WIDTH_DP = 144;

    /**
     * Reads the incoming selected date; onCalendarSelect writes its result in the same slash
     * layout, so a returned value can be passed back in.
     */
    private static final DateTimeFormatter DATE_FORMATTER =
            DateTimeFormatter.ofPattern("yyyy/MM/dd", Locale.CHINA);

    private final Context context;
    /**
     * The popup currently shown, or null; replaced by each show call and cleared by dismiss.
     */
    private PopupWindow popupWindow;

    public ClawDateTimePickerPopup(Context context) {
        this.context = context;
    }

    /**
     * Does nothing when no popup is held; clearing the field lets the next show start without a
     * stale window.
     */
    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Same as the four-argument form with no lower bound on selectable days.
     */
    public void showDatePicker(View anchor, String selectedDate, OnDateSelectedListener listener) {
        showDatePicker(anchor, selectedDate, null, listener);
    }

    public void showDatePicker(
            View anchor,
            String selectedDate,
            LocalDate minDate,
            OnDateSelectedListener listener
    ) {
        // Closes any earlier popup from this helper before building the new one.
        dismiss();

        LayoutClawScheduleDatePickerPopupBinding binding =
                LayoutClawScheduleDatePickerPopupBinding.inflate(LayoutInflater.from(context));

        // Text that fails to parse yields today's date.
        LocalDate date = parseDate(selectedDate);
        // The calendar range runs from minDate to the end of 2050, or to the end of minDate's year
        // if that is later; an initial date before minDate is moved up to it so the calendar opens
        // on a selectable day.
        if (minDate != null) {
            binding.pickerCalendarView.setRange(
                minDate.getYear(),
                minDate.getMonthValue(),
                minDate.getDayOfMonth(),
                Math.max(2050, minDate.getYear()),
                12,
                31
            );
            if (date.isBefore(minDate)) {
                date = minDate;
            }
        }
        updatePickerMonthTitle(binding, date.getYear(), date.getMonthValue());

        // Month swipes refresh both the title and the calendar height, because months can need
        // different numbers of rows.
        binding.pickerCalendarView.setOnMonthChangeListener((year, month) -> {
            updatePickerCalendarMonth(binding, year, month);
        });

        binding.pickerCalendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(Calendar calendar) {
            }

            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                // Only clicked days are reported; selections with isClick false are ignored.
                if (isClick) {
                    LocalDate value = LocalDate.of(
                            calendar.getYear(),
                            calendar.getMonth(),
                            calendar.getDay()
                    );
                    // Guards against days earlier than minDate besides the calendar range; such a
                    // click leaves the popup open and reports nothing.
                    if (minDate != null && value.isBefore(minDate)) {
                        return;
                    }
                    // Year, month and day are zero-padded to four, two and two digits, matching
                    // DATE_FORMATTER's pattern.
                    listener.onDateSelected(String.format(
                            Locale.CHINA,
                            "%04d/%02d/%02d",
                            calendar.getYear(),
                            calendar.getMonth(),
                            calendar.getDay()
                    ));
                    // The popup closes only after the listener has run.
                    dismiss();
                }
            }
        });

        // Moves the calendar to the initial date before the popup content is measured.
        binding.pickerCalendarView.scrollToCalendar(
                date.getYear(),
                date.getMonthValue(),
                date.getDayOfMonth(),
                false,
                false
        );
        // Sets the height for the first month now, so showPopup's measurement already fits that
        // month.
        applyPickerCalendarHeight(binding, date.getYear(), date.getMonthValue());

        // The arrow buttons scroll one month back or forward with animation.
        binding.btnPrevMonth.setOnClickListener(v -> binding.pickerCalendarView.scrollToPre(true));
        binding.btnNextMonth.setOnClickListener(v -> binding.pickerCalendarView.scrollToNext(true));

        // The date popup is centred horizontally on the screen and vertically in the anchor's root
        // view.
        showPopup(anchor, binding.getRoot(), dp(DATE_POPUP_WIDTH_DP), false, true);
    }

    public void showTimePicker(View anchor, String selectedTime, OnTimeSelectedListener listener) {
        dismiss();

        LayoutClawScheduleTimePickerPopupBinding binding =
                LayoutClawScheduleTimePickerPopupBinding.inflate(LayoutInflater.from(context));

        // Null or malformed text gives 20:00; out-of-range numbers wrap, so "25:70" becomes 01:10.
        TimeState state = parseTime(selectedTime);
        binding.hourWheel.setCompactDimensions(30f, 15f, 17f);
        binding.minuteWheel.setCompactDimensions(30f, 15f, 17f);
        binding.hourWheel.setRange(0, 23);
        binding.minuteWheel.setRange(0, 59);
        binding.hourWheel.setValue(state.hour);
        binding.minuteWheel.setValue(state.minute);

        // Both wheel listeners write into the same state object, so each report carries the latest
        // value of the other wheel as well.
        binding.hourWheel.setOnWheelValueChangedListener(value -> {
            state.hour = value;
            listener.onTimeSelected(formatTime(state.hour, state.minute));
        });
        binding.minuteWheel.setOnWheelValueChangedListener(value -> {
            state.minute = value;
            listener.onTimeSelected(formatTime(state.hour, state.minute));
        });

        // Reports the starting time at once, so the caller holds the normalized value even if no
        // wheel is moved; there is no confirm step.
        listener.onTimeSelected(formatTime(state.hour, state.minute));
        // The time popup is centred on the anchor horizontally and placed just above it.
        showPopup(anchor, binding.getRoot(), dp(TIME_POPUP_WIDTH_DP), true, false);
    }

    /**
     * Same as the full form with wrapping enabled.
     */
    public void showValuePicker(
            View anchor,
            String title,
            int min,
            int max,
            int initialValue,
            IntFunction<String> formatter,
            IntConsumer listener
    ) {
        showValuePicker(anchor, title, min, max, initialValue, true, formatter, listener);
    }

    public void showValuePicker(
            View anchor,
            String title,
            int min,
            int max,
            int initialValue,
            boolean wrapping,
            IntFunction<String> formatter,
            IntConsumer listener
    ) {
        dismiss();

        LayoutClawScheduleValuePickerPopupBinding binding =
                LayoutClawScheduleValuePickerPopupBinding.inflate(LayoutInflater.from(context));

        binding.valueWheel.setWrappingEnabled(wrapping);
        binding.valueWheel.setRange(min, max);
        // Clamps the starting value into [min, max]; with min 1, max 10 and initialValue 15 the
        // wheel starts at 10.
        binding.valueWheel.setValue(Math.max(min, Math.min(initialValue, max)));
        binding.valueWheel.setValueFormatter(formatter);
        // The title is used only as the wheel's content description, not as visible text.
        binding.valueWheel.setContentDescription(title);
        binding.valueWheel.setOnWheelValueChangedListener(listener::accept);

        // Reports the clamped starting value before the popup appears.
        listener.accept(binding.valueWheel.getValue());
        showPopup(anchor, binding.getRoot(), dp(VALUE_POPUP_WIDTH_DP), true, false);
    }

    private void updatePickerMonthTitle(LayoutClawScheduleDatePickerPopupBinding binding, int year, int month) {
        binding.tvPickerMonth.setText(context.getString(R.string.claw_schedule_picker_month_format, year, month));
    }

    private void updatePickerCalendarMonth(
            LayoutClawScheduleDatePickerPopupBinding binding,
            int year,
            int month
    ) {
        updatePickerMonthTitle(binding, year, month);
        applyPickerCalendarHeight(binding, year, month);
    }

    /**
     * A non-positive height from the calendar is ignored and the current height kept; the layout
     * params are only reassigned when the height actually changes.
     */
    private void applyPickerCalendarHeight(
            LayoutClawScheduleDatePickerPopupBinding binding,
            int year,
            int month
    ) {
        int height = binding.pickerCalendarView.getMonthCalendarHeight(year, month);
        if (height <= 0) {
            return;
        }
        ViewGroup.LayoutParams params = binding.pickerCalendarView.getLayoutParams();
        if (params.height != height) {
            params.height = height;
            binding.pickerCalendarView.setLayoutParams(params);
        }
    }

    /**
     * Measures the content at its exact width with unbounded height before the window exists,
     * because the height is needed to centre the popup or place it above the anchor.
     */
    private void showPopup(
            View anchor,
            View content,
            int widthPx,
            boolean anchorCenter,
            boolean screenCenterY
    ) {
        content.measure(
                View.MeasureSpec.makeMeasureSpec(widthPx, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        );
        int contentHeight = content.getMeasuredHeight();

        // A focusable popup with a transparent background and outside touch enabled, so a touch
        // outside it closes it.
        popupWindow = new PopupWindow(content, widthPx, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true);
        // Clipping is off so the window may extend past the screen edges; the clamps below keep it
        // at least 12dp from the left and top.
        popupWindow.setClippingEnabled(false);
        popupWindow.setElevation(dp(10));

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        int[] rootLocation = new int[2];
        anchor.getRootView().getLocationOnScreen(rootLocation);

        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // X is centred on the anchor or on the screen, then clamped into [12dp, screenWidth -
        // width - 12dp]; at density 3 a 528px popup centred on an anchor at x 100 gives -164,
        // which clamps to 36.
        int popupX = anchorCenter
            ? location[0] + anchor.getWidth() / 2 - widthPx / 2
            : (screenWidth - widthPx) / 2;
        popupX = Math.max(dp(12), Math.min(popupX, screenWidth - widthPx - dp(12)));

        int rootHeight = anchor.getRootView().getHeight();
        // Y is centred in the root view, or set 8dp above the anchor's top with the root's screen
        // offset subtracted to get root coordinates; only the top edge is clamped, so with no room
        // above, the popup is pushed down to 12dp and may cover the anchor.
        int popupY = screenCenterY
            ? (rootHeight - contentHeight) / 2
            : location[1] - contentHeight - dp(8) - rootLocation[1];
        popupY = Math.max(dp(12), popupY);

        // Offsets are taken from the top-left of the anchor's root view.
        popupWindow.showAtLocation(anchor.getRootView(), Gravity.TOP | Gravity.START, popupX, popupY);
    }

    /**
     * Only DateTimeParseException falls back to today.
     */
    private LocalDate parseDate(String date) {
        try {
            return LocalDate.parse(date, DATE_FORMATTER);
        } catch (DateTimeParseException ignored) {
            return LocalDate.now();
        }
    }

    private TimeState parseTime(String time) {
        if (time != null) {
            String[] parts = time.trim().split(":");
            if (parts.length == 2) {
                try {
                    return new TimeState(
                            normalizeHour(Integer.parseInt(parts[0])),
                            normalizeMinute(Integer.parseInt(parts[1]))
                    );
                } catch (NumberFormatException ignored) {
                    // Malformed value: fall through to the default time of 20:00.
                }
            }
        }
        return new TimeState(20, 0);
    }

    /**
     * The double modulo also maps negatives into 0–23: -1 % 24 is -1, plus 24 is 23, and 23 % 24
     * stays 23.
     */
    private int normalizeHour(int hour) {
        return ((hour % 24) + 24) % 24;
    }

    /**
     * Same wrapping for minutes, so 75 becomes 15 and -5 becomes 55.
     */
    private int normalizeMinute(int minute) {
        return ((minute % 60) + 60) % 60;
    }

    private String formatNumber(int value) {
        return String.format(Locale.CHINA, "%02d", value);
    }

    /**
     * Zero-pads both parts, so 7 and 5 give "07:05".
     */
    private String formatTime(int hour, int minute) {
        return formatNumber(hour) + ":" + formatNumber(minute);
    }

    /**
     * Rounds to the nearest whole pixel.
     */
    private int dp(float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public interface OnDateSelectedListener {
        void onDateSelected(String date);
    }

    public interface OnTimeSelectedListener {
        void onTimeSelected(String time);
    }

    /**
     * A mutable holder, because the wheel lambdas cannot reassign captured local variables but can
     * update these fields.
     */
    private static class TimeState {
        private int hour;
        private int minute;

        private TimeState(int hour, int minute) {
            this.hour = hour;
            this.minute = minute;
        }
    }
}
