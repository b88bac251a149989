package com.selviro.claw.reminder;

import com.selviro.claw.data.response.ClawScheduleTask;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;

/**
 * Computes concrete schedule attempts from Claw's structured schedule snapshot.
 * The original instant anchors the day, including a stable monthly day-of-month.
 */
public final class ClawScheduleTiming {

    private ClawScheduleTiming() {
    }

    /**
     * Returns the first occurrence strictly after afterMs, or -1 when the task is disabled,
     * completed or has no start, or none is found.
     */
    public static long next(ClawScheduleTask task, long afterMs) {
        if (task == null || !task.enabled || task.completed || task.startAtMillis <= 0L) return -1L;
        if ("ONCE".equals(task.repeatType)) {
            return task.startAtMillis > afterMs ? task.startAtMillis : -1L;
        }

        // The anchor's wall-clock time is kept in the task's zone, so the instant follows
        // daylight-saving shifts.
        ZoneId zone = ZoneId.of(task.timezone);
        LocalDateTime anchor = Instant.ofEpochMilli(task.startAtMillis)
                .atZone(zone).toLocalDateTime();
        LocalDate day = Instant.ofEpochMilli(afterMs).atZone(zone).toLocalDate();
        if (day.isBefore(anchor.toLocalDate())) day = anchor.toLocalDate();

        // Scan day by day for the next matching occurrence.
        for (int i = 0; i < 94; i++) {
            // The 94-day scan covers the longest monthly gap, 61 days from 31 August to 31
            // October; months without the anchor's day are skipped.
            boolean matches = "DAILY".equals(task.repeatType)
                    || "WEEKLY".equals(task.repeatType)
                    && day.getDayOfWeek() == anchor.getDayOfWeek()
                    || "MONTHLY".equals(task.repeatType)
                    && day.getDayOfMonth() == anchor.getDayOfMonth();
            if (matches) {
                long candidate = day.atTime(anchor.toLocalTime())
                        .atZone(zone).toInstant().toEpochMilli();
                if (candidate > afterMs) return candidate;
            }
            day = day.plusDays(1L);
        }
        return -1L;
    }

    /** Returns the first occurrence within the catch-up window that is already due, or -1. */
    public static long latestDue(ClawScheduleTask task,
                                 long previousSyncedMs,
                                 long nowMs) {
        // Example: with now at 1,000,000 and no earlier sync, the search starts after 880,000, so
        // only occurrences from the last two minutes count.
        long due = next(task, Math.max(previousSyncedMs, nowMs - 120_000L));
        return due > 0L && due <= nowMs ? due : -1L;
    }
}
