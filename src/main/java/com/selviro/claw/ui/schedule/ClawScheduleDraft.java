/*
 * Validates and normalises schedule form input and turns it into a ClawScheduleTask. Titles and
 * notes are trimmed of leading and trailing blank code points, and their lengths are counted in
 * code points. Times must be positive and the end must come after the start; a new schedule also
 * may not start in the past. fromForm runs these checks in order and then fills either a copy of
 * the original task, when editing, or a fresh task stamped with the device time zone. All failures
 * are IllegalArgumentException with a message built from string resources.
 */
package com.selviro.claw.ui.schedule;

import android.content.Context;

import com.selviro.claw.R;
import com.selviro.claw.data.response.ClawScheduleTask;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Locale;

/** Shared business validation for schedule forms. */
public final class ClawScheduleDraft {
    public static final int TITLE_MAX_LENGTH = 50;
    public static final int NOTE_MAX_LENGTH = 500;

    private ClawScheduleDraft() {
    }

    /** Rounds up to the next quarter hour, placed on the selected date when that lies after today. */
    static LocalDateTime initialStart(LocalDate selectedDate, LocalDateTime now) {
        LocalDateTime minuteTime = now.truncatedTo(ChronoUnit.MINUTES);
        // Starting at 10:07:30 gives 10:07 + 8 = 10:15, and starting at 10:15:20 gives 10:30, so a
        // time already on a quarter moves a full quarter ahead; at 23:50 the result rolls to 00:00
        // on the next day.
        LocalDateTime rounded = minuteTime.plusMinutes(15 - now.getMinute() % 15);
        // Only the rounded time of day is carried to a future selected date; for today or a past
        // date the rounded current moment is used.
        return selectedDate.isAfter(now.toLocalDate())
                ? selectedDate.atTime(rounded.toLocalTime()) : rounded;
    }

    public static String requireTitle(Context context, String title) {
        return requireText(context, title,
                context.getString(R.string.claw_schedule_form_name), TITLE_MAX_LENGTH);
    }

    public static boolean isBlankText(String value) {
        return normalizeText(value).isEmpty();
    }

    public static String requireNote(Context context, String note) {
        // The limit is checked on the raw note before trimming, so surrounding blanks count toward
        // the 500; a null or blank note is allowed and becomes "".
        if (note != null && note.codePointCount(0, note.length()) > NOTE_MAX_LENGTH) {
            throw new IllegalArgumentException(context.getString(
                    R.string.claw_schedule_error_note_too_long, NOTE_MAX_LENGTH));
        }
        return normalizeText(note);
    }

    private static String requireText(Context context, String value,
                                      String label, int maxLength) {
        String normalized = normalizeText(value);
        if (normalized.isEmpty()) {
            throw new IllegalArgumentException(context.getString(
                    R.string.claw_schedule_error_title_blank, label));
        }
        // Length is checked on the raw value in code points, so an emoji counts as one, but
        // surrounding spaces count too; 49 letters plus two spaces (51) is rejected even though
        // the trimmed text is 49.
        if (value.codePointCount(0, value.length()) > maxLength) {
            throw new IllegalArgumentException(context.getString(
                    R.string.claw_schedule_error_title_too_long, label, maxLength));
        }
        return normalized;
    }

    private static String normalizeText(String value) {
        if (value == null) return "";
        int start = 0;
        int end = value.length();
        // Steps by whole code points so that surrogate pairs are never split when trimming from
        // either end.
        while (start < end && isBlank(value.codePointAt(start))) {
            start += Character.charCount(value.codePointAt(start));
        }
        while (end > start && isBlank(value.codePointBefore(end))) {
            end -= Character.charCount(value.codePointBefore(end));
        }
        return value.substring(start, end);
    }

    /**
     * Besides ordinary whitespace, this treats no-break spaces, control characters and format
     * characters such as the zero-width space as blank, so a title made only of these is rejected
     * as empty.
     */
    private static boolean isBlank(int codePoint) {
        return Character.isWhitespace(codePoint) || Character.isSpaceChar(codePoint)
                || Character.isISOControl(codePoint)
                || Character.getType(codePoint) == Character.FORMAT;
    }

    public static void validateTimes(Context context, boolean isNew,
                                     long startAtMillis, long endAtMillis) {
        validateTimes(context, isNew, startAtMillis, endAtMillis, System.currentTimeMillis());
    }

    /**
     * Package-private overload that takes the current time as an argument, so the past-start check
     * can be run against a fixed clock.
     */
    static void validateTimes(Context context, boolean isNew, long startAtMillis,
                              long endAtMillis, long nowMillis) {
        // Zero or negative millis mean that a time was never set.
        if (startAtMillis <= 0 || endAtMillis <= 0) {
            throw new IllegalArgumentException(context.getString(R.string.claw_schedule_form_time_invalid));
        }
        // Only new schedules must start in the future; an edited schedule may keep a start time in
        // the past.
        if (isNew && startAtMillis < nowMillis) {
            throw new IllegalArgumentException(context.getString(R.string.claw_schedule_error_start_before_today));
        }
        // Equal start and end are rejected, so a schedule lasts at least one millisecond.
        if (endAtMillis <= startAtMillis) {
            throw new IllegalArgumentException(context.getString(R.string.claw_schedule_error_end_before_start));
        }
    }

    public static ClawScheduleTask fromForm(Context context, ClawScheduleTask original, boolean isEdit,
                                            String category, String repeat, String title,
                                            String note, long startAtMillis, long endAtMillis) {
        String normalizedTitle = requireTitle(context, title);
        String normalizedNote = requireNote(context, note);
        // An edit is validated with isNew false, so it skips the past-start check.
        validateTimes(context, !isEdit, startAtMillis, endAtMillis);
        if (isEdit && original == null) {
            throw new IllegalArgumentException(context.getString(R.string.claw_schedule_error_missing_detail));
        }
        // When editing, the original's other fields are carried over through copy(); a new task
        // starts from the default constructor.
        ClawScheduleTask task = isEdit ? original.copy() : new ClawScheduleTask();
        // Only new tasks take the device time zone; edited tasks keep the zone they already had.
        if (!isEdit) task.timezone = ZoneId.systemDefault().getId();

        task.title = normalizedTitle;
        task.content = normalizedNote;
        // The category arrives as a display label; if an edit leaves the label unchanged, the
        // stored code is kept instead of being mapped back through code(), which might give a
        // different value.
        task.categoryCode = isEdit && category.equals(ClawScheduleProjection.label(original.categoryCode))
                ? original.categoryCode : ClawScheduleProjection.code(category);
        if (isEdit) {
            // Keep the original sub-minute precision when the minute was not changed
            long minute = Instant.ofEpochMilli(original.startAtMillis).truncatedTo(ChronoUnit.MINUTES).toEpochMilli();
            if (startAtMillis == minute) startAtMillis = original.startAtMillis;
            minute = Instant.ofEpochMilli(original.endAtMillis).truncatedTo(ChronoUnit.MINUTES).toEpochMilli();
            if (endAtMillis == minute) endAtMillis = original.endAtMillis;
        }
        // Checked again because the restored values may differ from the ones validateTimes saw.
        if (endAtMillis <= startAtMillis) {
            throw new IllegalArgumentException(context.getString(R.string.claw_schedule_error_end_before_start));
        }
        task.startAtMillis = startAtMillis;
        task.endAtMillis = endAtMillis;
        // Upper-casing with Locale.ROOT turns "daily" into "DAILY" on every device locale,
        // including those with special casing rules for i.
        task.repeatType = repeat.toUpperCase(Locale.ROOT);
        return task;
    }
}
