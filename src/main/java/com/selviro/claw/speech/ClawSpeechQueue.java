/*
 * Orders speech items first in, first out, with one current slot for the item being spoken. add
 * rejects ids already waiting or current and refuses new items once LIMIT are waiting. next first
 * drops expired items and items the context predicate rejects. When neither the SDK nor current is
 * busy, it promotes the head item to current. finish clears current only for a matching id.
 */
package com.selviro.claw.speech;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.Predicate;

/** Small deterministic ordering queue for low-frequency assistant speech. */
final class ClawSpeechQueue {
    /**
     * Counts waiting items only, so with an item in current up to 33 can be held.
     */
    static final int LIMIT = 32;

    static final class Item {
        final String id;
        final String scope;
        final String source;
        final String text;
        final String taskId;
        final long expiresAt;
        final long occurrence;
        final long account;
        final long business;
        final long revision;
        final String definition;
        final long conversation;

        Item(String id, String scope, String source, String taskId, String text, long expiresAt,
             long occurrence, long account, long business, long revision) {
            // The shorter constructors default definition to an empty string and conversation to
            // 0; a null definition also becomes empty.
            this(id, scope, source, taskId, text, expiresAt, occurrence, account, business, revision, "");
        }

        Item(String id, String scope, String source, String taskId, String text, long expiresAt,
             long occurrence, long account, long business, long revision, String definition) {
            this(id, scope, source, taskId, text, expiresAt, occurrence, account, business, revision, definition, 0L);
        }

        Item(String id, String scope, String source, String taskId, String text, long expiresAt,
             long occurrence, long account, long business, long revision, String definition, long conversation) {
            this.id = id;
            this.scope = scope;
            this.source = source;
            this.taskId = taskId;
            this.text = text;
            this.expiresAt = expiresAt;
            this.occurrence = occurrence;
            this.account = account;
            this.business = business;
            this.revision = revision;
            this.definition = definition == null ? "" : definition;
            this.conversation = conversation;
        }
    }

    private final Deque<Item> waiting = new ArrayDeque<>();
    private Item current;

    boolean add(Item item) {
        if (current != null && current.id.equals(item.id)) return false;
        for (Item value : waiting) if (value.id.equals(item.id)) return false;
        // A full queue rejects the newcomer instead of evicting an older item, and returns false
        // just as for a duplicate.
        if (waiting.size() >= LIMIT) return false;
        waiting.addLast(item);
        return true;
    }

    /** When idle, moves the next valid waiting item into current and returns it. */
    Item next(long now, boolean sdkBusy, Predicate<Item> context) {
        prune(now, context);
        // Pruning runs even while busy, so stale items are discarded during the wait; expiry is
        // inclusive, so expiresAt 1000 with now 1000 is removed.
        if (sdkBusy || current != null) return null;
        current = waiting.pollFirst();
        return current;
    }

    void prune(long now, Predicate<Item> context) {
        // Only waiting items are pruned; the current item stays until finish is called.
        waiting.removeIf(item -> item.expiresAt <= now || !context.test(item));
    }

    Item current() {
        return current;
    }

    void finish(String id) {
        // A mismatched id leaves current unchanged, so a late finish for an earlier item cannot
        // cut off the one now speaking.
        if (current != null && current.id.equals(id)) current = null;
    }

    boolean empty() {
        return current == null && waiting.isEmpty();
    }
}
