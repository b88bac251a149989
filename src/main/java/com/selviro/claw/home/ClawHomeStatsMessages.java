/*
 * Turns confirmed operation stats into up to three aggregate home messages, one for each of
 * memory, schedule and timer, skipping zero counts. The count is written into each message id as
 * "operation-stats:<kind>:<count>". restoreCachedCount later reads it back for cached aggregates
 * whose count field is 0.
 */
package com.selviro.claw.home;

import com.selviro.claw.data.response.ClawOperationStats;

import java.util.ArrayList;
import java.util.List;

public final class ClawHomeStatsMessages {

    private ClawHomeStatsMessages() {}

    public static List<ClawHomeMessage> from(ClawOperationStats value, long fetchedAt) {
        // Degraded stats and a fetchedAt of 0 (the store's value after invalidate) are rejected.
        if (value == null || value.degraded || fetchedAt <= 0) {
            throw new IllegalArgumentException("Confirmed query required");
        }
        List<ClawHomeMessage> messages = new ArrayList<>();
        add(messages, ClawHomeMessage.Kind.MEMORY, value.memory, "已整理 ", "条 记忆碎片。",
                fetchedAt);
        add(messages, ClawHomeMessage.Kind.SCHEDULE, value.schedule, "已整理 ", "项 日程。",
                fetchedAt);
        add(messages, ClawHomeMessage.Kind.TIMER, value.timer, "已整理 ", "项 定时任务。",
                fetchedAt);
        return messages;
    }

    private static void add(
            List<ClawHomeMessage> messages, ClawHomeMessage.Kind kind, long count,
            String prefix, String suffix, long fetchedAt) {
        // A zero count adds nothing, so all-zero stats give an empty list.
        if (count == 0) {
            return;
        }
        // Memory 5 yields id "operation-stats:MEMORY:5".
        messages.add(new ClawHomeMessage(
                idPrefix(kind) + count, kind, "", ClawHomeMessage.defaultTitle(kind),
                prefix + count + suffix, fetchedAt, true, count));
    }

    /**
     * Only aggregates with count 0 are rebuilt. "operation-stats:SCHEDULE:12" restores 12. A
     * non-numeric, zero or negative suffix, or a different prefix, returns the message unchanged.
     */
    static ClawHomeMessage restoreCachedCount(ClawHomeMessage message) {
        if (!message.aggregate || message.aggregateCount != 0) {
            return message;
        }
        String prefix = idPrefix(message.kind);
        if (!message.id.startsWith(prefix)) {
            return message;
        }
        try {
            long count = Long.parseLong(message.id.substring(prefix.length()));
            if (count <= 0) {
                return message;
            }
            return new ClawHomeMessage(
                    message.id, message.kind, "", message.title, message.description,
                    message.occurredAt, true, count);
        } catch (NumberFormatException e) {
            return message;
        }
    }

    private static String idPrefix(ClawHomeMessage.Kind kind) {
        return "operation-stats:" + kind + ":";
    }
}
