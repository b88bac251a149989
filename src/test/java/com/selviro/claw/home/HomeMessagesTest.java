/*
 * Covers the home inbox in three parts: push extras become typed home messages or null, statistics
 * JSON becomes per-kind counts and messages, and ClawHomeMessageStore, given an in-memory
 * Persistence, keeps messages per bound scope, refuses duplicates and dismissed ids, and keeps
 * receipts across a rebind.
 */
package com.selviro.claw.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selviro.claw.data.ClawPushMessage;
import com.selviro.claw.data.response.ClawOperationStats;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Home inbox: push parsing, statistics parsing and the scoped store's dedup and receipts. */
public class HomeMessagesTest {
    /**
     * Builds a push whose extras mark it as coming from the claw module, with the action,
     * operation and target id under the keys the parser expects.
     */
    private static ClawPushMessage push(String action, String operation, String id) {
        ClawPushMessage message = new ClawPushMessage();
        Map<String, String> extra = new HashMap<>();
        extra.put("module", "claw");
        extra.put("claw_action", action);
        extra.put("operation", operation);
        extra.put("schedule_id", id);
        message.setExtra(extra);
        message.setTitle("t");
        return message;
    }

    @Test
    public void pushesBecomeMessagesOnlyForClawCreations() {
        ClawHomeMessage timer = ClawHomeMessageParser.fromPush(push("periodic_reminder", "created", "9"), 1000);
        assertEquals(ClawHomeMessage.Kind.TIMER, timer.kind);
        assertEquals("9", timer.targetId);
        assertEquals(ClawHomeMessage.Kind.SCHEDULE,
                ClawHomeMessageParser.fromPush(push("reminder", "create", "9"), 1000).kind);
        // An update is not a creation, so no message results.
        assertNull(ClawHomeMessageParser.fromPush(push("schedule", "update", "9"), 1000));
        // The same content without a provider id gets the same id, so a redelivery is deduplicated.
        assertEquals(timer.id, ClawHomeMessageParser.fromPush(push("periodic_reminder", "created", "9"), 5000).id);
    }

    @Test
    public void statisticsCountCreationsPerKindAndCheckTheTotal() {
        ClawOperationStats stats = ClawHomeStatsParser.parse("{\"degraded\":false,\"total\":3,\"items\":["
                + "{\"cnt\":2,\"operation\":\"CREATE\",\"bizType\":\"MEMORY\"},"
                + "{\"cnt\":1,\"operation\":\"CREATE\",\"bizType\":\"TIMER\"}]}");
        assertEquals(2, stats.memory);
        assertEquals(1, stats.timer);
        // A kind absent from the items counts as 0.
        assertEquals(0, stats.schedule);
        assertTrue(ClawHomeStatsParser.parse("{\"degraded\":true}").degraded);
        // Two messages for the two kinds with a nonzero count.
        assertEquals(2, ClawHomeStatsMessages.from(stats, 10).size());
    }

    @Test
    public void storeKeepsOneCopyPerIdAndDismissedIdsStayHidden() {
        Map<String, ClawHomeMessageStore.Snapshot> saved = new HashMap<>();
        // Snapshots are kept in a map keyed by scope, so binding a scope again reloads what was
        // saved for it.
        ClawHomeMessageStore store = new ClawHomeMessageStore(new ClawHomeMessageStore.Persistence() {
            @Override public ClawHomeMessageStore.Snapshot load(String scope) { return saved.get(scope); }
            @Override public void save(String scope, ClawHomeMessageStore.Snapshot snapshot) { saved.put(scope, snapshot); }
        });
        ClawHomeMessage message = new ClawHomeMessage("m1", ClawHomeMessage.Kind.MEMORY, "x", "", "", 10);
        // Before any scope is bound, accept() refuses the message.
        assertFalse(store.accept("u1", message));
        store.bind("u1");
        assertTrue(store.accept("u1", message));
        assertFalse(store.accept("u1", message));
        // The store shows a memory message under its own fixed title, not the x it was created
        // with.
        assertEquals("记忆碎片", store.messages().get(0).title);
        assertTrue(store.dismiss("u1", "m1", ClawHomeMessageStore.Reason.SWIPED, 20));
        assertFalse(store.accept("u1", message));
        // Switching to u2 and back reloads u1 from its snapshot: the dismissed message stays gone
        // and its one receipt is still pending.
        store.bind("u2");
        store.bind("u1");
        List<ClawHomeMessage> restored = store.messages();
        assertTrue(restored.isEmpty());
        assertEquals(1, store.pendingReceipts().size());
    }
}
