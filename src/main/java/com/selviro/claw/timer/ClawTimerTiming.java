/*
 * Computes when a timer task fires and whether a given firing may still run, using epoch
 * milliseconds and the task's timezone. A task works in one of three modes. In the absolute mode
 * it runs once from startAtMillis to endAtMillis. In the daily mode the wall-clock hours of those
 * two instants recur on the repeatDays weekdays. In the days mode the same start-to-end stretch is
 * replayed on each weekday in the caller's days set. next and latestDue pick slots on a fixed step
 * grid through grid, while inWindow and stillInWindow judge eligibility. Weekdays use ISO numbers,
 * Monday 1 to Sunday 7.
 */
package com.selviro.claw.timer;

import com.selviro.claw.data.response.ClawTimerTask;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Set;

/** Pure timing arithmetic for timer tasks. */
public final class ClawTimerTiming {
    private ClawTimerTiming() {}

    /**
     * A task counts only when it is non-null, enabled, in status NORMAL and owned by CLIENT_SDK.
     * Every other public method here returns false or -1 otherwise.
     */
    public static boolean executable(ClawTimerTask task) {
        return task != null && task.enabled
            && "NORMAL".equals(task.status)
            && "CLIENT_SDK".equals(task.executionOwner);
    }

    /**
     * Checks only whether now lies in a live window and ignores the interval grid. With neither
     * repeatDays nor days it is a half-open range check. Otherwise it tries the windows starting
     * at the local start time today and yesterday, so a days-mode window that runs past midnight
     * still counts after the date changes.
     */
    public static boolean inWindow(ClawTimerTask task, Set<Integer> days, long now) {
        if (!executable(task) || task.endAtMillis <= task.startAtMillis) return false;
        if (task.repeatDays == null && (days == null || days.isEmpty())) {
            return now >= task.startAtMillis && now < task.endAtMillis;
        }
        ZoneId zone = ZoneId.of(task.timezone);
        LocalDate day = Instant.ofEpochMilli(now).atZone(zone).toLocalDate();
        LocalTime start = Instant.ofEpochMilli(task.startAtMillis).atZone(zone).toLocalTime();
        for (int offset = -1; offset <= 0; offset++) {
            long start0 = day.plusDays(offset).atTime(start).atZone(zone).toInstant().toEpochMilli();
            if (stillInWindow(task, days, start0, now)) return true;
        }
        return false;
    }

    /**
     * Returns the newest grid slot at or before now that is still inside a live window, or -1. The
     * scan starts at the later of baseline and two minutes before now, and next returns slots
     * strictly after its argument. With whole-minute one-minute slots, an old baseline and now at
     * 12:05:30, the scan starts at 12:03:30, finds 12:04:00 and 12:05:00, stops at 12:06:00 and
     * reports 12:05:00.
     */
    public static long latestDue(ClawTimerTask task, Set<Integer> days, long baseline, long now) {
        long eventCursor = Math.max(baseline, now - 2L * 60L * 1000L);
        long due = -1L;
        for (int index = 0; index < 121; index++) {
            eventCursor = next(task, days, eventCursor);
            if (eventCursor < 0 || eventCursor > now) break;
            due = eventCursor;
        }
        if (due < 0 || !stillInWindow(task, days, due, now)) return -1L;
        return due;
    }

    /**
     * Returns the first firing strictly after `after`, or -1. A non-null repeatDays takes
     * precedence over days. stepMillis runs first, so an unsupported intervalUnit throws even in
     * repeatDays mode.
     */
    public static long next(ClawTimerTask task, Set<Integer> days, long after) {
        if (!executable(task) || task.intervalValue < 1 || task.endAtMillis <= task.startAtMillis) return -1L;
        long step = stepMillis(task);
        if (task.repeatDays != null) return dailyNext(task, after);
        if (days == null || days.isEmpty()) return grid(task.startAtMillis, task.endAtMillis, step, after);

        ZoneId zone = ZoneId.of(task.timezone);
        LocalDateTime first = Instant.ofEpochMilli(task.startAtMillis).atZone(zone).toLocalDateTime();
        LocalDateTime last = Instant.ofEpochMilli(task.endAtMillis).atZone(zone).toLocalDateTime();
        LocalDate anchor = Instant.ofEpochMilli(after).atZone(zone).toLocalDate();
        if (anchor.isBefore(first.toLocalDate())) anchor = first.toLocalDate();

        // For DAY intervals the anchor is pushed to the next date a whole number of intervals from
        // the first date. With an interval of 2, a first date on the 1st and an anchor on the 4th,
        // phase is 3 % 2 = 1 and the anchor moves to the 5th. Up to eight aligned dates are then
        // tried at the first local time.
        if ("DAY".equals(task.intervalUnit)) {
            if (anchor.isBefore(first.toLocalDate())) anchor = first.toLocalDate();
            long phase = ChronoUnit.DAYS.between(first.toLocalDate(), anchor) % task.intervalValue;
            if (phase != 0) anchor = anchor.plusDays(task.intervalValue - phase);
            for (int cycle = 0; cycle < 8; cycle++, anchor = anchor.plusDays(task.intervalValue)) {
                long candidate = anchor.atTime(first.toLocalTime()).atZone(zone).toInstant().toEpochMilli();
                if (candidate > after && days.contains(anchor.getDayOfWeek().getValue())) return candidate;
            }
            return -1L;
        }

        // Other units scan from one day before the anchor to eight days after it; the extra
        // earlier day catches a window that opened yesterday and is still open. Each allowed day
        // gets a window with the same wall-clock length as first to last, and the earliest slot
        // across all these windows wins.
        long globalBest = Long.MAX_VALUE;
        for (int offset = -1; offset <= 8; offset++) {
            LocalDate day = anchor.plusDays(offset);
            if (day.isBefore(first.toLocalDate()) || !days.contains(day.getDayOfWeek().getValue())) continue;
            LocalDateTime dayStart = day.atTime(first.toLocalTime());
            long windowStart = dayStart.atZone(zone).toInstant().toEpochMilli();
            long windowEnd = dayStart.plus(Duration.between(first, last))
                .atZone(zone).toInstant().toEpochMilli();
            long candidate = grid(windowStart, windowEnd, step, after);
            if (candidate >= 0) globalBest = Math.min(globalBest, candidate);
        }
        return globalBest == Long.MAX_VALUE ? -1L : globalBest;
    }

    /**
     * Returns false for any plan later than now. In repeatDays mode, planned and now must share a
     * local date. planned must fall on an allowed weekday (an empty set means every day) within
     * [start, end), and now must be before end.
     */
    public static boolean stillInWindow(ClawTimerTask task, Set<Integer> days, long planned, long now) {
        if (!executable(task) || planned > now) return false;
        if (task.repeatDays != null) {
            ZoneId zone = ZoneId.of(task.timezone);
            ZonedDateTime plannedAt = Instant.ofEpochMilli(planned).atZone(zone);
            ZonedDateTime nowAt = Instant.ofEpochMilli(now).atZone(zone);
            LocalTime start = Instant.ofEpochMilli(task.startAtMillis).atZone(zone).toLocalTime();
            LocalTime end = Instant.ofEpochMilli(task.endAtMillis).atZone(zone).toLocalTime();
            return plannedAt.toLocalDate().equals(nowAt.toLocalDate())
                && (task.repeatDays.isEmpty() || task.repeatDays.contains(plannedAt.getDayOfWeek().getValue()))
                && !plannedAt.toLocalTime().isBefore(start)
                && plannedAt.toLocalTime().isBefore(end)
                && nowAt.toLocalTime().isBefore(end);
        }
        if (days == null || days.isEmpty()) return now < task.endAtMillis;
        ZoneId zone = ZoneId.of(task.timezone);
        LocalDateTime first = Instant.ofEpochMilli(task.startAtMillis).atZone(zone).toLocalDateTime();
        LocalDateTime last = Instant.ofEpochMilli(task.endAtMillis).atZone(zone).toLocalDateTime();
        LocalDate plannedDay = Instant.ofEpochMilli(planned).atZone(zone).toLocalDate();
        // Tries the window opened on planned's own date and the one opened the day before, so a
        // plan after midnight inside a window that began the previous evening is accepted while
        // now is before that window's end.
        for (int offset = -1; offset <= 0; offset++) {
            LocalDate day = plannedDay.plusDays(offset);
            if (day.isBefore(first.toLocalDate()) || !days.contains(day.getDayOfWeek().getValue())) continue;
            LocalDateTime start = day.atTime(first.toLocalTime());
            long start0 = start.atZone(zone).toInstant().toEpochMilli();
            long end0 = start.plus(Duration.between(first, last)).atZone(zone).toInstant().toEpochMilli();
            if (planned >= start0 && planned < end0 && now < end0) return true;
        }
        return false;
    }

    /**
     * Tries the date of `after` and the next seven days in order, so the first allowed day whose
     * window holds a slot gives the earliest firing. Only the wall-clock times of start and end
     * are used. An end at or before the start returns -1, so this mode never spans midnight.
     */
    private static long dailyNext(ClawTimerTask task, long after) {
        ZoneId zone = ZoneId.of(task.timezone);
        LocalTime start = Instant.ofEpochMilli(task.startAtMillis).atZone(zone).toLocalTime();
        LocalTime end = Instant.ofEpochMilli(task.endAtMillis).atZone(zone).toLocalTime();
        if (!end.isAfter(start)) return -1L;
        LocalDate day = Instant.ofEpochMilli(after).atZone(zone).toLocalDate();
        for (int offset = 0; offset <= 7; offset++) {
            LocalDate candidate = day.plusDays(offset);
            if (task.repeatDays.isEmpty() || task.repeatDays.contains(candidate.getDayOfWeek().getValue())) {
                long windowStart = candidate.atTime(start).atZone(zone).toInstant().toEpochMilli();
                long windowEnd = candidate.atTime(end).atZone(zone).toInstant().toEpochMilli();
                long due = grid(windowStart, windowEnd, stepMillis(task), after);
                if (due >= 0) return due;
            }
        }
        return -1L;
    }

    private static long stepMillis(ClawTimerTask task) {
        long unit;
        switch (task.intervalUnit) {
            case "MINUTE":
                unit = 60_000L;
                break;
            case "HOUR":
                unit = 3_600_000L;
                break;
            case "DAY":
                unit = 86_400_000L;
                break;
            default:
                throw new IllegalArgumentException("Unsupported interval unit");
        }
        return task.intervalValue * unit;
    }

    /**
     * Returns the first start + k·step with k ≥ 0 that is strictly after `after` and before end,
     * or -1. With start 1000, step 300 and after 1500, k = 500 / 300 + 1 = 2 gives 1600. An after
     * of exactly 1600 gives 1900, and any after below start gives start.
     */
    private static long grid(long start, long end, long step, long after) {
        if (step <= 0) return -1L;
        long due = start > after ? start : start + ((after - start) / step + 1L) * step;
        return due >= start && due < end ? due : -1L;
    }
}
