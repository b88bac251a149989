/*
 * Holds the inbox for one user scope. bind switches the scope, clears memory and reloads that
 * scope's snapshot from Persistence. Messages are keyed by id. A receipt records each dismissed id
 * so that the message is not accepted again. accept, dismiss and replaceStatistics act only when
 * the caller's scope matches the bound non-empty scope. Each saves the full snapshot, rolls the
 * in-memory maps back if the save throws, and otherwise sends the newly sorted list to every
 * observer.
 */
package com.selviro.claw.home;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/** User-scoped inbox state: newest first and deduplicated by ID. */
public final class ClawHomeMessageStore {
    private final Persistence persistence;
    /**
     * A linked set keeps registration order for notifications and ignores a second registration of
     * the same observer.
     */
    private final Set<Consumer<List<ClawHomeMessage>>> observers =
            new LinkedHashSet<Consumer<List<ClawHomeMessage>>>();
    private final Map<String, ClawHomeMessage> messages = new LinkedHashMap<String, ClawHomeMessage>();
    /**
     * Keyed by message id; a receipted id is refused by accept and is dropped on reload unless its
     * message is an aggregate.
     */
    private final Map<String, Receipt> receipts = new LinkedHashMap<String, Receipt>();
    private String scope = "";

    public ClawHomeMessageStore(Persistence persistence) {
        this.persistence = persistence;
    }

    public String scope() { return scope; }

    public void bind(String newScope) {
        String safeScope = newScope == null ? "" : newScope;
        // Rebinding the current scope does nothing, not even a publish.
        if (scope.equals(safeScope)) return;
        scope = safeScope;
        messages.clear();
        receipts.clear();
        // An empty scope loads nothing, and because matches then fails every mutation is refused
        // until a real scope is bound.
        Snapshot snapshot = scope.isEmpty() ? null : persistence.load(scope);
        if (snapshot != null) {
            if (snapshot.receipts != null) for (Receipt receipt : snapshot.receipts) {
                if (receipt != null && receipt.messageId != null && receipt.reason != null) {
                    receipts.put(receipt.messageId, receipt);
                }
            }
            if (snapshot.messages != null) for (ClawHomeMessage message : snapshot.messages) {
                // Aggregate rows are restored even when a receipt exists for their id; other
                // receipted rows stay hidden.
                if (message != null && message.valid()
                        && (message.aggregate || !receipts.containsKey(message.id))) {
                    messages.put(message.id, ClawHomeStatsMessages.restoreCachedCount(message));
                }
            }
        }
        // Published even when nothing was loaded, so observers drop the previous scope's rows.
        publish();
    }

    public List<ClawHomeMessage> messages() {
        List<ClawHomeMessage> result = new ArrayList<ClawHomeMessage>(messages.values());
        // Newest occurredAt first, with ties ordered by ascending id so the list order is stable.
        result.sort(Comparator.comparingLong((ClawHomeMessage m) -> m.occurredAt)
                .reversed().thenComparing(m -> m.id));
        return Collections.unmodifiableList(result);
    }

    public List<Receipt> pendingReceipts() {
        return Collections.unmodifiableList(new ArrayList<Receipt>(receipts.values()));
    }

    public void observe(Consumer<List<ClawHomeMessage>> observer) {
        observers.add(observer);
        // The new observer receives the current list at once instead of waiting for the next
        // change.
        observer.accept(messages());
    }

    public void remove(Consumer<List<ClawHomeMessage>> observer) { observers.remove(observer); }

    public boolean accept(String expectedScope, ClawHomeMessage message) {
        if (!matches(expectedScope) || message == null || !message.valid()
                || receipts.containsKey(message.id)) return false;
        // An id already present keeps its first copy; the newer one is rejected, not merged.
        if (messages.get(message.id) != null) return false;
        messages.put(message.id, message);
        // The entry is removed again if the save fails, so memory never holds a message that was
        // not stored.
        if (!persist()) {
            messages.remove(message.id);
            return false;
        }
        publish();
        return true;
    }

    public boolean dismiss(String expectedScope, String messageId, Reason reason, long dismissedAt) {
        if (!matches(expectedScope) || reason == null) return false;
        ClawHomeMessage removed = messages.remove(messageId);
        if (removed == null) return false;
        // The receipt makes the dismissal lasting: a later push with the same id is refused by
        // accept.
        receipts.put(messageId, new Receipt(messageId, reason, dismissedAt));
        if (!persist()) {
            receipts.remove(messageId);
            messages.put(messageId, removed);
            return false;
        }
        publish();
        return true;
    }

    /**
     * Replaces the aggregate slice. Each supplied row must be an aggregate; other messages
     * remain untouched, and on a failed save the previous state is restored.
     */
    public boolean replaceStatistics(String expectedScope, List<ClawHomeMessage> latest) {
        if (!matches(expectedScope) || latest == null) return false;
        Map<String, ClawHomeMessage> latestById = new LinkedHashMap<String, ClawHomeMessage>();
        for (ClawHomeMessage item : latest) {
            // One invalid or non-aggregate row rejects the whole list before anything changes.
            if (item == null || !item.valid() || !item.aggregate) return false;
            latestById.put(item.id, item);
        }
        Map<String, ClawHomeMessage> previous = new LinkedHashMap<String, ClawHomeMessage>(messages);
        messages.entrySet().removeIf(entry ->
                entry.getValue().aggregate && !latestById.containsKey(entry.getKey()));
        // putIfAbsent keeps an existing entry with the same id, so a row already held is not
        // replaced by the new list's version.
        for (ClawHomeMessage item : latestById.values()) messages.putIfAbsent(item.id, item);
        // When nothing changed, the method skips the save and the publish but still reports
        // success.
        if (previous.equals(messages)) return true;
        if (!persist()) {
            messages.clear();
            messages.putAll(previous);
            return false;
        }
        publish();
        return true;
    }

    public void republish() { publish(); }

    private boolean matches(String expectedScope) {
        return !scope.isEmpty() && scope.equals(expectedScope);
    }

    private boolean persist() {
        try {
            // Saves the sorted message list together with all receipts as one snapshot.
            persistence.save(scope, new Snapshot(messages(), new ArrayList<Receipt>(receipts.values())));
            return true;
        } catch (RuntimeException exception) {
            return false;
        }
    }

    private void publish() {
        List<ClawHomeMessage> snapshot = messages();
        for (Consumer<List<ClawHomeMessage>> observer
                : new LinkedHashSet<Consumer<List<ClawHomeMessage>>>(observers)) {
            observer.accept(snapshot);
        }
    }

    public enum Reason {OPENED, SWIPED}

    public interface Persistence {
        Snapshot load(String scope);
        void save(String scope, Snapshot snapshot);
    }

    public static final class Snapshot {
        public final List<ClawHomeMessage> messages;
        public final List<Receipt> receipts;
        public Snapshot(List<ClawHomeMessage> messages, List<Receipt> receipts) {
            // Both lists are copied and wrapped read-only, so later changes to the store's maps do
            // not alter a saved snapshot.
            this.messages = Collections.unmodifiableList(new ArrayList<ClawHomeMessage>(messages));
            this.receipts = Collections.unmodifiableList(new ArrayList<Receipt>(receipts));
        }
    }

    public static final class Receipt {
        public final String messageId;
        public final Reason reason;
        public final long dismissedAt;
        public Receipt(String messageId, Reason reason, long dismissedAt) {
            this.messageId = messageId;
            this.reason = reason;
            this.dismissedAt = dismissedAt;
        }
    }
}
