/*
 * Checks the three Elait mappings with fixed inputs: schedule and timer tasks become request
 * bodies whose triggerRule carries local wall-clock times, a schedule body is read back into a
 * task, bad input is refused with an exact message, and recording-summary JSON becomes summary
 * objects and pages. Each expected time string depends on the mapping converting NINE in the zone
 * named beside it.
 */
package com.selviro.claw.elait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.JsonObject;
import com.selviro.claw.data.response.ClawRecordingSummary;
import com.selviro.claw.data.response.ClawScheduleTask;
import com.selviro.claw.data.response.ClawTimerTask;

import org.junit.Test;

import java.util.Arrays;

/** Schedule, timer and recording-summary mapping between the app models and the RPC JSON. */
public class ElaitMappingTest {
    // 2024-01-01T09:00:00 Asia/Shanghai
    private static final long NINE = 1704070800000L;

    /**
     * Builds a weekly schedule whose title has spaces around it, so the body test can show the
     * mapping trims it to standup.
     */
    private static ClawScheduleTask schedule(long start, long end) {
        ClawScheduleTask task = new ClawScheduleTask();
        task.title = "  standup  ";
        task.startAtMillis = start;
        task.endAtMillis = end;
        task.repeatType = "WEEKLY";
        return task;
    }

    @Test
    public void scheduleBodyCarriesWallClockRuleAndRoundTrips() {
        // End is 1,800,000 ms (half an hour) after NINE, so endAt is expected 30 minutes after
        // startAt.
        JsonObject body = ElaitScheduleMapping.body(schedule(NINE, NINE + 1_800_000L));
        JsonObject rule = body.getAsJsonObject("triggerRule");
        assertEquals("standup", body.get("title").getAsString());
        assertEquals("RECUR", rule.get("kind").getAsString());
        assertEquals("2024-01-01T09:00:00", rule.get("startAt").getAsString());
        assertEquals("2024-01-01T09:30:00", rule.get("endAt").getAsString());

        // The reply-side fields are added to the sent body so task() has what it reads from a
        // server task; getting NINE back shows the wall-clock string is parsed in the same zone it
        // was written in.
        body.addProperty("taskId", "t1");
        body.addProperty("taskType", "SCHEDULE");
        body.addProperty("enabled", true);
        body.addProperty("version", 3);
        ClawScheduleTask back = ElaitScheduleMapping.task(body);
        assertEquals(NINE, back.startAtMillis);
        assertEquals("WEEKLY", back.repeatType);
        assertEquals(3, back.version);
    }

    @Test
    public void scheduleMistakesAreRefusedWithTheirMessage() {
        try {
            // Start equal to end is refused; the next body ends one millisecond after it starts,
            // the smallest gap that passes.
            ElaitScheduleMapping.body(schedule(NINE, NINE));
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals("结束时间须晚于开始时间", expected.getMessage());
        }
        JsonObject deleted = ElaitScheduleMapping.body(schedule(NINE, NINE + 1));
        deleted.addProperty("taskId", "t");
        deleted.addProperty("taskType", "SCHEDULE");
        // A DELETED status makes task() refuse an otherwise valid schedule with its own message.
        deleted.addProperty("status", "DELETED");
        try {
            ElaitScheduleMapping.task(deleted, true);
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals("返回的任务不是有效日程", expected.getMessage());
        }
    }

    @Test
    public void timerBodySendsWindowAndSortedWeekdaysWithSundayAsZero() {
        ClawTimerTask task = new ClawTimerTask();
        task.title = "water";
        task.startAtMillis = NINE;
        task.endAtMillis = NINE + 3_600_000L;
        task.intervalValue = 30;
        // Expected [1,0]: the duplicate 1 is dropped and 7 is sent as 0, yet 0 comes last, so
        // ordering is on the 1-to-7 values before 7 becomes 0.
        task.repeatDays = Arrays.asList(7, 1, 1);
        JsonObject rule = ElaitTimerMapping.body(task).getAsJsonObject("triggerRule");
        assertEquals("INTERVAL", rule.get("kind").getAsString());
        assertEquals("09:00", rule.get("windowStart").getAsString());
        assertEquals("10:00", rule.get("windowEnd").getAsString());
        assertEquals("[1,0]", rule.get("repeatDays").toString());
        // With no days at all the body is refused rather than sent empty.
        task.repeatDays = null;
        try {
            ElaitTimerMapping.body(task);
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals("至少选择一天", expected.getMessage());
        }
    }

    @Test
    public void recordingSummaryRowsAndPagesAreMapped() {
        ClawRecordingSummary summary = ElaitRecordingSummaryMapping.summary(ElaitRecordingSummaryMapping.object(
                "{\"jobId\":\"j1\",\"title\":\"Weekly\",\"durationMs\":65000,\"todoPreview\":[\"a\",\"b\"],\"insights\":{\"k\":1}}"));
        assertEquals("j1", summary.jobId);
        assertEquals(65000, summary.durationMs);
        assertEquals("a\nb", summary.todoPreview);
        assertEquals("{\"k\":1}", summary.insights);
        ElaitRecordingSummaryMapping.Page page = ElaitRecordingSummaryMapping.page(
                "{\"list\":[{\"jobId\":\"j1\"},{\"jobId\":\"j2\"}],\"hasMore\":true,\"nextPageToken\":\"p2\"}", 0);
        assertEquals(Arrays.asList("j1", "j2"), page.ids);
        assertTrue(page.hasMore);
        assertEquals("p2", page.nextPageToken);
        // hasMore is false when the reply omits it.
        assertFalse(ElaitRecordingSummaryMapping.page("{\"list\":[]}", 0).hasMore);
    }
}
