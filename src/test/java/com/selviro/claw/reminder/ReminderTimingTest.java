/*
 * Unit tests of the reminder timing helpers, without any screen. ClawScheduleTiming.next is
 * checked for each repeat rule and for a disabled schedule. ClawTimerTiming.next and inWindow are
 * checked for a weekday window on an interval grid. ClawReminderPolicy.State decides which
 * reminders count as current. Times are epoch milliseconds offset from the NINE anchor, and -1
 * means there is no next occurrence.
 */
package com.selviro.claw.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selviro.claw.data.response.ClawScheduleTask;
import com.selviro.claw.data.response.ClawTimerTask;
import com.selviro.claw.timer.ClawTimerTiming;

import org.junit.Test;

import java.util.Arrays;

/** When schedule and timer reminders fire, and which ones still count as current. */
public class ReminderTimingTest {
    // 2024-01-01T09:00:00 Asia/Shanghai (a Monday)
    private static final long NINE = 1704070800000L;
    /**
     * One day in milliseconds. Adding whole days is exact here because the anchor's zone has no
     * daylight saving.
     */
    private static final long DAY = 86_400_000L;

    private static ClawScheduleTask schedule(String repeat, long start) {
        ClawScheduleTask task = new ClawScheduleTask();
        task.repeatType = repeat;
        task.startAtMillis = start;
        // Each test schedule is a one-minute event.
        task.endAtMillis = start + 60_000L;
        return task;
    }

    @Test
    public void scheduleOccurrencesFollowTheRepeatRule() {
        // next gives the first occurrence after now. A weekly schedule asked at exactly its start
        // moves on seven days, and a daily one asked 1 ms past its start moves to the next day.
        assertEquals(NINE + 7 * DAY, ClawScheduleTiming.next(schedule("WEEKLY", NINE), NINE));
        assertEquals(NINE + DAY, ClawScheduleTiming.next(schedule("DAILY", NINE), NINE + 1));
        // A once schedule has no later occurrence, so the result is -1.
        assertEquals(-1L, ClawScheduleTiming.next(schedule("ONCE", NINE), NINE));
        // Anchored on 31 January: February has no 31st, so the next one is 31 March.
        long jan31 = NINE + 30 * DAY;
        // Offsets from 1 January: 30 days is 31 January, and 30 + 29 + 31 = 90 days reaches 31
        // March, past the 29-day February of 2024.
        assertEquals(NINE + (30 + 29 + 31) * DAY, ClawScheduleTiming.next(schedule("MONTHLY", jan31), jan31));
        ClawScheduleTask disabled = schedule("DAILY", NINE);
        disabled.enabled = false;
        assertEquals(-1L, ClawScheduleTiming.next(disabled, NINE));
    }

    @Test
    public void timerFiresOnTheIntervalGridInsideItsWeekdayWindow() {
        ClawTimerTask task = new ClawTimerTask();
        task.startAtMillis = NINE;
        task.endAtMillis = NINE + 3_600_000L;
        task.intervalValue = 30;
        task.repeatDays = Arrays.asList(1);
        // A half-hour grid from 09:00: asked at 09:00 itself, the next firing is 09:30.
        assertEquals(NINE + 1_800_000L, ClawTimerTiming.next(task, null, NINE));
        // After Monday's window the next one is the following Monday.
        assertEquals(NINE + 7 * DAY, ClawTimerTiming.next(task, null, NINE + 3_600_000L));
        // 09:01 on Monday is inside the 09:00 to 10:00 window; the same time on Tuesday is not,
        // because only day 1 is listed.
        assertTrue(ClawTimerTiming.inWindow(task, null, NINE + 60_000L));
        assertFalse(ClawTimerTiming.inWindow(task, null, NINE + DAY + 60_000L));
        task.enabled = false;
        assertEquals(-1L, ClawTimerTiming.next(task, null, NINE));
    }

    @Test
    public void onlyReminderSinceLastReturnToForegroundAreCurrent() {
        // Starts with 100 as the last return to the foreground. Checked at 200, a reminder at 50
        // is too early, one at 150 counts, and one at 250 is later than 200.
        ClawReminderPolicy.State state = new ClawReminderPolicy.State(100);
        assertFalse(state.current(50, 200));
        assertTrue(state.current(150, 200));
        assertFalse(state.current(250, 200));
        // Returning to the foreground at 300 moves the start, so a reminder at 250 stops counting
        // and one at 350 counts.
        state.foreground(true, 300);
        assertFalse(state.current(250, 400));
        assertTrue(state.current(350, 400));
    }
}
