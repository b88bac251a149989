/*
 * Coordinates read acknowledgements between the backend and the local inbox. dismiss removes
 * recordings locally and sends other kinds through mark by type, and markAll sends an empty type
 * for all rows. mark captures the current rows of that type, calls Source and, on success,
 * dismisses those rows in ClawHomeMessageStore. On failure it republishes the unchanged list and
 * reports the error. In-flight requests are deduplicated per revision and type, and completions
 * that arrive after the revision or scope has changed are ignored. request builds the RPC body and
 * validate checks the reply.
 */
package com.selviro.claw.home;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Sends read acknowledgement before changing local unread state. Failures leave the inbox intact,
 * and stale callbacks cannot mutate state after the revision or scope changes.
 */
public final class ClawHomeReadStore {
    public interface Source {
        /** Acknowledges one backend type, or every type for an empty string. */
        void mark(String type, Consumer<Throwable> completion);
    }

    private final ClawHomeMessageStore inbox;
    private final Supplier<String> revision;
    private final Source source;
    private final Runnable confirmed;
    private final Consumer<Throwable> failure;
    /**
     * Tokens of the form "revision:type" for requests still waiting on the backend.
     */
    private final Set<String> pending = new HashSet<String>();

    public ClawHomeReadStore(ClawHomeMessageStore inbox, Supplier<String> revision, Source source,
            Runnable confirmed, Consumer<Throwable> failure) {
        this.inbox = inbox;
        this.revision = revision;
        this.source = source;
        this.confirmed = confirmed;
        this.failure = failure;
    }

    /** Removes one message; other than recordings, only after the backend acknowledges its type. */
    public boolean dismiss(String expectedScope, String messageId, ClawHomeMessageStore.Reason reason) {
        // The caller's scope must be non-empty and equal to the inbox's bound scope.
        if (expectedScope.isEmpty() || !expectedScope.equals(inbox.scope())) return false;
        for (ClawHomeMessage message : inbox.messages()) {
            if (message.id.equals(messageId)) {
                // Recording summaries are dismissed locally without a backend read mark.
                if (message.kind == ClawHomeMessage.Kind.RECORDING) {
                    return inbox.dismiss(expectedScope, messageId, reason, System.currentTimeMillis());
                }
                // Marks by kind name, e.g. "MEMORY", so every displayed row of that kind is hidden
                // once the backend confirms.
                return mark(expectedScope, message.kind.name(), reason);
            }
        }
        return false;
    }

    /** Asks the backend to read all rows, then hides the currently displayed rows once. */
    public boolean markAll(String expectedScope) {
        return mark(expectedScope, "", ClawHomeMessageStore.Reason.OPENED);
    }

    private boolean mark(String expectedScope, String type, ClawHomeMessageStore.Reason reason) {
        if (expectedScope.isEmpty() || !expectedScope.equals(inbox.scope())) return false;
        String requestRevision = revision.get();
        String token = requestRevision + ":" + type;
        if (!pending.add(token)) return true;
        List<ClawHomeMessage> targets = new ArrayList<ClawHomeMessage>();
        // The targets are fixed now: rows that arrive while the request is in flight are not
        // dismissed by it.
        for (ClawHomeMessage message : inbox.messages()) if (type.isEmpty() || message.kind.name().equals(type)) targets.add(message);
        Consumer<Throwable> done = error -> {
            // Cleared before the staleness check so a later request with the same token can be
            // sent even if this one is ignored.
            pending.remove(token);
            // A reply for an earlier revision or another scope must not touch the current inbox.
            if (!requestRevision.equals(revision.get()) || !expectedScope.equals(inbox.scope())) return;
            if (error != null) {
                // Observers get the current list again, and no row is removed on failure.
                inbox.republish();
                failure.accept(error);
                return;
            }
            // Each captured row gets its own receipt; rows the user already removed make dismiss
            // return false and are skipped.
            for (ClawHomeMessage target : targets) inbox.dismiss(expectedScope, target.id, reason,
                    System.currentTimeMillis());
            confirmed.run();
        };
        try {
            source.mark(type, done);
        } catch (RuntimeException exception) {
            // A synchronous throw from the source goes through the same completion path as an
            // asynchronous failure.
            done.accept(exception);
        }
        // Returns true once the request is sent or already pending, not once it is confirmed.
        return true;
    }

    public static String request(String currentUser, String type) {
        if (currentUser == null || currentUser.trim().isEmpty()) {
            throw new IllegalArgumentException("User required");
        }
        // RECORDING is not in the allowed types, matching dismiss, which never sends it to the
        // backend.
        List<String> allowed = Arrays.asList("MEMORY", "SCHEDULE", "TIMER", "PERSONA");
        if (!type.isEmpty() && !allowed.contains(type)) throw new IllegalArgumentException("Invalid read type");
        JsonObject request = new JsonObject();
        JsonObject business = new JsonObject();
        request.addProperty("user_id", currentUser);
        // An empty type leaves _requestBody as an empty object, which asks the backend to mark
        // every type.
        if (!type.isEmpty()) business.addProperty("biz_type", type);
        request.add("_requestBody", business);
        return request.toString();
    }

    public static void validate(String data) {
        JsonObject response = JsonParser.parseString(data).getAsJsonObject();
        for (String field : new String[]{"updated", "remainingUnread"}) {
            JsonElement value = response.get(field);
            if (value == null || !value.isJsonPrimitive()
                    || !value.getAsJsonPrimitive().isNumber()
                    || value.getAsBigDecimal().longValueExact() < 0) {
                throw new IllegalArgumentException("Invalid read acknowledgement");
            }
        }
    }

}
