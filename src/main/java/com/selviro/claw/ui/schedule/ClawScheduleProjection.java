/*
 * Turns backend schedule tasks into display items for one calendar day and decides when each
 * occurrence counts as completed. forDay asks occurrence for each task's concrete interval on the
 * date, wraps each hit with item and sorts the result by start. One-off tasks are matched by
 * overlap, while daily, weekly and monthly tasks step back from the day's last instant to the
 * latest matching date in the task's own zone. nextCompletionChange uses the same occurrence and
 * completionAt to find when a day's completion flags will next flip. label and code map between
 * category codes and display labels through two parallel arrays.
 */
package com.selviro.claw.ui.schedule;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selviro.claw.data.response.ClawScheduleTask;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Projects backend schedules into concrete day entries.
 */
public final class ClawScheduleProjection {
    /**
     * 24-hour hours:minutes, formatted in whatever zone item is given.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");
    /**
     * Parallel to LABELS: an index in one names the same category in the other, so both arrays
     * need the same length and order.
     */
    private static final String[] CODES = {
            "WORK", "STUDY", "SOCIAL", "COMMUTE", "MEDICAL",
            "PET", "SHOPPING", "SPORT", "TRIP", "CUSTOM"
    };
    private static final String[] LABELS = {
            "工作", "学习", "社交", "出行", "就医",
            "宠物", "购物", "运动", "旅行", "自定义"
    };

    private ClawScheduleProjection() {
    }

    @NonNull
    public static List<ClawScheduleItem> forDay(@NonNull List<ClawScheduleTask> tasks,
                                                @NonNull LocalDate date,
                                                @NonNull ZoneId zone) {
        return forDay(tasks, date, zone, System.currentTimeMillis());
    }

    @NonNull
    public static List<ClawScheduleItem> forDay(@NonNull List<ClawScheduleTask> tasks,
                                                @NonNull LocalDate date,
                                                @NonNull ZoneId zone,
                                                long now) {
        List<ClawScheduleItem> result = new ArrayList<>();
        // Tasks with no occurrence on the date are skipped.
        for (ClawScheduleTask task : tasks) {
            long[] range = occurrence(task, date, zone);
            if (range != null) {
                ClawScheduleItem item = item(task, range[0], range[1], zone);
                // Done if the backend flag is set or the completion instant has passed; for
                // example a weekly task ending at 10:00 counts as done for that day once now
                // reaches 10:00, even with task.completed false.
                item.completed = task.completed || completionAt(task, range) <= now;
                result.add(item);
            }
        }
        // List.sort is stable, so tasks with equal start keep their input order.
        result.sort(Comparator.comparingLong(ClawScheduleItem::getStartAtMillis));
        return result;
    }

    @NonNull
    public static ClawScheduleItem canonical(@NonNull ClawScheduleTask task) {
        return canonical(task, System.currentTimeMillis());
    }

    @NonNull
    static ClawScheduleItem canonical(@NonNull ClawScheduleTask task, long now) {
        // Uses the task's stored start and end rather than a projected occurrence, and formats the
        // time text in the device's default zone.
        ClawScheduleItem item = item(task, task.startAtMillis, task.endAtMillis, ZoneId.systemDefault());
        item.completed = isCompleted(task, now);
        return item;
    }

    public static boolean isCompleted(@NonNull ClawScheduleTask task, long now) {
        return ClawCalendarMerge.expired(task, now);
    }

    /**
     * Returns the earliest completion instant after {@code now} among the day's
     * occurrences, or -1 if there is none.
     */
    public static long nextCompletionChange(@NonNull List<ClawScheduleTask> tasks,
                                            @NonNull LocalDate date,
                                            @NonNull ZoneId zone,
                                            long now) {
        long next = Long.MAX_VALUE;
        for (ClawScheduleTask task : tasks) {
            // An already-completed task cannot flip later, so it adds no candidate.
            if (task.completed) {
                continue;
            }
            long[] range = occurrence(task, date, zone);
            if (range == null) {
                continue;
            }
            long completionAt = completionAt(task, range);
            if (completionAt > now) {
                next = Math.min(next, completionAt);
            }
        }
        // Long.MAX_VALUE means no candidate was found and is reported as -1.
        return next == Long.MAX_VALUE ? -1L : next;
    }

    /**
     * One-off tasks complete at their start; repeating ones at the later of start and end.
     */
    private static long completionAt(@NonNull ClawScheduleTask task, @NonNull long[] range) {
        return "ONCE".equals(task.repeatType)
                ? range[0]
                : Math.max(range[0], range[1]);
    }

    @Nullable
    static long[] occurrence(@NonNull ClawScheduleTask task,
                             @NonNull LocalDate date,
                             @NonNull ZoneId zone) {
        // The viewed day is the half-open range [dayStart, dayEnd) in the viewing zone.
        long dayStart = date.atStartOfDay(zone).toInstant().toEpochMilli();
        long dayEnd = date.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli();
        if ("ONCE".equals(task.repeatType)) {
            // One-off tasks use their stored millis directly, so no task zone is needed.
            return overlaps(task.startAtMillis, task.endAtMillis, dayStart, dayEnd)
                    ? new long[]{task.startAtMillis, task.endAtMillis}
                    : null;
        }
        // Repeating tasks are expanded in task.timezone so the wall-clock time holds on every
        // date; ZoneId.of throws if the id is null or invalid.
        ZoneId taskZone = ZoneId.of(task.timezone);
        LocalDateTime start = Instant.ofEpochMilli(task.startAtMillis).atZone(taskZone).toLocalDateTime();
        LocalDateTime end = Instant.ofEpochMilli(task.endAtMillis).atZone(taskZone).toLocalDateTime();
        // dayEnd - 1 is the viewed day's last millisecond, taken as a date in the task's zone;
        // this is the latest task-local date that could start within the day.
        LocalDate current = Instant.ofEpochMilli(dayEnd - 1).atZone(taskZone).toLocalDate();
        // Steps back to the latest date on or before that anchor that fits the repeat rule.
        current = previousDate(current, start.toLocalDate(), task.repeatType);
        if (current == null) {
            return null;
        }
        ZonedDateTime occurrenceStart = current.atTime(start.toLocalTime()).atZone(taskZone);
        // If that date's start time lands at or after dayEnd, the search moves to the previous
        // matching date, starting from the day before.
        if (occurrenceStart.toInstant().toEpochMilli() >= dayEnd) {
            current = previousDate(current.minusDays(1), start.toLocalDate(), task.repeatType);
            if (current == null) {
                return null;
            }
            occurrenceStart = current.atTime(start.toLocalTime()).atZone(taskZone);
        }
        // Dates before the series' first date have no occurrence.
        if (current.isBefore(start.toLocalDate())) {
            return null;
        }
        long realStart = occurrenceStart.toInstant().toEpochMilli();
        // The end is the local start plus the original local duration, so each occurrence keeps
        // its wall-clock length; for example 09:00 to 10:30 gives 10:30 on every date.
        long realEnd = current.atTime(start.toLocalTime())
                .plus(Duration.between(start, end))
                .atZone(taskZone)
                .toInstant()
                .toEpochMilli();
        // An occurrence found by stepping back may end before the viewed day begins, and then
        // nothing is returned.
        return overlaps(realStart, realEnd, dayStart, dayEnd)
                ? new long[]{realStart, realEnd}
                : null;
    }

    @Nullable
    private static LocalDate previousDate(@NonNull LocalDate anchor,
                                          @NonNull LocalDate start,
                                          @NonNull String repeatType) {
        // Any repeat type not listed yields null, so such tasks never appear on a day.
        switch (repeatType) {
            case "DAILY":
                return anchor;
            case "WEEKLY":
                // Weekly: the same weekday as the first date, on or before the anchor.
                return anchor.with(TemporalAdjusters.previousOrSame(start.getDayOfWeek()));
            case "MONTHLY":
                YearMonth month = YearMonth.from(anchor);
                // Checks the anchor's month and the two before it, skipping months shorter than
                // the start's day. For an anchor of 5 March and a start on 31 January, 31 March is
                // after the anchor, February is too short, and 31 January is returned. With no
                // match in three months the result is null.
                for (int offset = 0; offset < 3; offset++) {
                    if (month.lengthOfMonth() >= start.getDayOfMonth()) {
                        LocalDate date = month.atDay(start.getDayOfMonth());
                        if (!date.isAfter(anchor)) {
                            return date;
                        }
                    }
                    month = month.minusMonths(1);
                }
                return null;
            default:
                return null;
        }
    }

    @NonNull
    private static ClawScheduleItem item(@NonNull ClawScheduleTask task,
                                         long start,
                                         long end,
                                         @NonNull ZoneId zone) {
        // The item id gets an "sdk:" prefix, while the backend id keeps the raw task id.
        ClawScheduleItem item = new ClawScheduleItem(
                "sdk:" + task.taskId,
                task.title,
                task.content,
                label(task),
                TIME.format(Instant.ofEpochMilli(start).atZone(zone))
                        + (start == end
                        ? ""
                        : " - " + TIME.format(Instant.ofEpochMilli(end).atZone(zone))),
                start,
                end,
                task.repeatType.toLowerCase(Locale.ROOT),
                task.taskId);
        item.categoryCode = task.categoryCode;
        item.categoryColor = task.categoryColor;
        // Only the backend flag; forDay and canonical overwrite it.
        item.completed = task.completed;
        return item;
    }

    @NonNull
    public static String label(@NonNull ClawScheduleTask task) {
        // A non-empty label from the backend wins; otherwise the category code is mapped.
        return task.categoryLabel == null || task.categoryLabel.isEmpty()
                ? label(task.categoryCode)
                : task.categoryLabel;
    }

    @NonNull
    public static String label(@Nullable String code) {
        for (int index = 0; index < CODES.length; index++) {
            if (CODES[index].equals(code)) {
                return LABELS[index];
            }
        }
        // Unknown codes are returned unchanged; a null or empty code maps to the custom label.
        return code == null || code.isEmpty() ? "自定义" : code;
    }

    /**
     * Inverse of label(String): a known label gives its code, and any other value, null included,
     * is returned as is.
     */
    public static String code(String label) {
        for (int index = 0; index < LABELS.length; index++) {
            if (LABELS[index].equals(label)) {
                return CODES[index];
            }
        }
        return label;
    }

    private static boolean overlaps(long startA, long endA, long startB, long endB) {
        // A starts before B ends and, for a zero-length A, its instant is at or after B's start;
        // otherwise A must end after B starts. So a point event exactly at dayStart belongs to
        // that day, but an interval ending exactly at dayStart does not.
        return startA < endB && (endA == startA ? startA >= startB : endA > startB);
    }
}
