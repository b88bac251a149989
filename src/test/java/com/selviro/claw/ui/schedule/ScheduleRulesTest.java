package com.selviro.claw.ui.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selviro.claw.data.response.ClawScheduleTask;

import org.junit.Test;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;

/** The rules the schedule page rests on: repeat rules laid onto calendar days, and the calendar mirror's merge. */
public class ScheduleRulesTest {
    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");

    private static ClawScheduleTask task(String repeat, LocalDate day) {
        ClawScheduleTask task = new ClawScheduleTask();
        task.taskId = "t1";
        task.title = "Dentist";
        task.timezone = ZONE.getId();
        task.repeatType = repeat;
        task.startAtMillis = ZonedDateTime.of(day.atTime(10, 0), ZONE).toInstant().toEpochMilli();
        task.endAtMillis = task.startAtMillis + 3_600_000L;
        task.version = 1;
        return task;
    }

    private static boolean on(ClawScheduleTask task, LocalDate day) {
        return ClawScheduleProjection.occurrence(task, day, ZONE) != null;
    }

    @Test
    public void repeatRulesFallOnTheirDays() {
        LocalDate jan31 = LocalDate.of(2025, 1, 31);
        ClawScheduleTask monthly = task("MONTHLY", jan31);
        // A month without a 31st is skipped.
        assertFalse(on(monthly, LocalDate.of(2025, 2, 28)));
        assertTrue(on(monthly, LocalDate.of(2025, 3, 31)));
        assertFalse(on(monthly, LocalDate.of(2025, 4, 30)));
        ClawScheduleTask weekly = task("WEEKLY", jan31);
        assertTrue(on(weekly, jan31.plusWeeks(3)));
        assertFalse(on(weekly, jan31.plusDays(1)));
        ClawScheduleTask daily = task("DAILY", jan31);
        assertTrue(on(daily, jan31.plusDays(40)));
        // Nothing before the series starts.
        assertFalse(on(daily, jan31.minusDays(1)));
        ClawScheduleTask once = task("ONCE", jan31);
        assertTrue(on(once, jan31));
        assertFalse(on(once, jan31.plusWeeks(1)));
    }

    @Test
    public void mirrorMergeKeepsOneSidedEditsAndAsksOnConflicts() {
        ClawScheduleTask base = task("ONCE", LocalDate.of(2025, 3, 1));
        ClawScheduleTask local = base.copy();
        ClawScheduleTask remote = base.copy();
        local.title = "Dentist (bring card)";
        remote.version = 2;
        remote.content = "room 4";
        // Different fields changed on each side: both are kept.
        ClawCalendarMerge.Plan merged = ClawCalendarMerge.plan(base, local, remote);
        assertEquals(ClawCalendarMerge.Action.SAVE, merged.action);
        assertEquals("Dentist (bring card)", merged.task.title);
        assertEquals("room 4", merged.task.content);

        // The same field changed on both sides without timestamps: the user decides.
        remote.title = "Dentist moved";
        assertEquals(ClawCalendarMerge.Action.CONFLICT, ClawCalendarMerge.plan(base, local, remote).action);
        // With timestamps the newer side wins.
        local.updatedAtMillis = 2000L;
        remote.updatedAtMillis = 1000L;
        ClawCalendarMerge.Plan byTime = ClawCalendarMerge.plan(base, local, remote);
        assertEquals(ClawCalendarMerge.Action.SAVE, byTime.action);
        assertTrue(byTime.resolvedByTimestamp);
        assertEquals("Dentist (bring card)", byTime.task.title);

        // Deleted in the cloud: an untouched local copy goes, an edited one is a conflict.
        assertEquals(ClawCalendarMerge.Action.DELETE_LOCAL, ClawCalendarMerge.plan(base, base.copy(), null).action);
        assertEquals(ClawCalendarMerge.Action.CONFLICT, ClawCalendarMerge.plan(base, local, null).action);
        // Deleted locally: reaches the cloud only if the cloud row is unchanged.
        assertEquals(ClawCalendarMerge.Action.DELETE_REMOTE, ClawCalendarMerge.plan(base, null, base.copy()).action);
        assertEquals(ClawCalendarMerge.Action.CONFLICT, ClawCalendarMerge.plan(base, null, remote).action);
        // A cloud version older than the last sync is stale.
        ClawScheduleTask stale = base.copy();
        stale.version = 0;
        assertEquals(ClawCalendarMerge.Action.CONFLICT, ClawCalendarMerge.plan(base, base.copy(), stale).action);
    }

    @Test
    public void mirrorMergeKeepsAnEditedExpiredLocalCopy() {
        ClawScheduleTask base = task("ONCE", LocalDate.of(2025, 3, 1));
        long now = base.startAtMillis + 1;
        ClawScheduleTask remote = task("ONCE", LocalDate.of(2025, 3, 8));
        ClawScheduleTask local = base.copy();
        local.title = "Dentist (bring card)";
        assertFalse(ClawCalendarMerge.skipExpired(base, local, remote, now));
    }
}
