/*
 * Turns a push notification into an inbox message, or returns null when the push is not a creation
 * event of a known kind. value looks up each candidate name in order, first among the push's
 * extras and then in its custom JSON. The first non-blank hit wins. The push is filtered by
 * module, then by creation operation, then by keywords in its action that pick the kind. It then
 * takes a target id, text and time, and uses a SHA-256 id when none is provided. recipient reads
 * the addressed user from the same sources.
 */
package com.selviro.claw.home;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selviro.claw.data.ClawPushMessage;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.Locale;

/**
 * Parses only ArkClaw creation notifications, ignoring edits, deletes and malformed actions.
 */
public final class ClawHomeMessageParser {
    private ClawHomeMessageParser() {}

    public static ClawHomeMessage fromPush(ClawPushMessage push, long receivedAt) {
        if (push == null) return null;
        JsonObject custom = custom(push);
        // Lower-cased so that "Claw" and "CLAW" pass the module check below.
        String module = value(push, custom, "module", "biz", "business", "plugin")
                .toLowerCase(Locale.ROOT);
        // Any non-empty module other than the three accepted spellings means the push belongs to
        // another feature.
        if (!module.isEmpty() && !module.equals("claw") && !module.equals("ark_claw")
                && !module.equals("arkclaw")) {
            return null;
        }
        // Without a module, the presence of claw_action is the only sign that the push is for this
        // feature.
        if (module.isEmpty() && value(push, custom, "claw_action").isEmpty()) return null;

        String action = value(push, custom, "claw_action", "action", "type", "target", "page")
                .toLowerCase(Locale.ROOT);
        // The operation keys are preferred; when all are blank, the already lower-cased action
        // decides whether this is a creation.
        String operation = value(push, custom, "operation", "operation_type",
                "event_type", "action");
        if (!isCreation(operation.isEmpty() ? action : operation)) return null;

        ClawHomeMessage.Kind kind;
        // Order matters: "memory_record" becomes MEMORY, and "periodic_reminder" is tested before
        // plain "reminder" so it maps to TIMER instead of SCHEDULE.
        if (action.contains("memory")) {
            kind = ClawHomeMessage.Kind.MEMORY;
        } else if (action.contains("record") || action.contains("summary")) {
            kind = ClawHomeMessage.Kind.RECORDING;
        } else if (action.contains("timer") || action.contains("timed_task")
                || action.contains("periodic_reminder")) {
            kind = ClawHomeMessage.Kind.TIMER;
        } else if (action.contains("schedule") || action.contains("reminder")) {
            kind = ClawHomeMessage.Kind.SCHEDULE;
        } else {
            return null;
        }

        // The first key depends on the kind; TIMER and SCHEDULE both start with schedule_id, and
        // the shared fallback keys follow.
        String targetId = value(push, custom, kind == ClawHomeMessage.Kind.MEMORY ? "memory_id"
                : (kind == ClawHomeMessage.Kind.RECORDING ? "record_id" : "schedule_id"),
                "recording_id", "task_id", "target_id", "biz_id");
        String title = first(push.getTitle(), value(push, custom, "title"));
        String description = first(push.getContent(), value(push, custom, "content", "description"));
        String occurredText = value(push, custom, "created_at", "occurred_at",
                "timestamp", "send_time");
        long occurredAt = eventTime(occurredText, receivedAt);
        String provided = first(push.getMessageId(), value(push, custom, "event_id", "message_id"));
        // The synthetic id hashes the kind, target, text and raw time string, so the same push
        // delivered twice yields the same id and the store can drop the repeat.
        String id = provided.isEmpty() ? "push:" + digest(kind + "|" + targetId + "|"
                + title + "|" + description + "|" + occurredText) : provided;
        return new ClawHomeMessage(id, kind, targetId, title, description, occurredAt);
    }

    public static String recipient(ClawPushMessage push) {
        if (push == null) return "";
        return value(push, custom(push), "target_user_id", "user_id");
    }

    private static boolean isCreation(String operation) {
        // Dots and hyphens become underscores, so "Memory.Created" gives "memory_created" (matches
        // _created) and "create-item" gives "create_item" (matches create_).
        String value = operation.trim().toLowerCase(Locale.ROOT).replace('.', '_').replace('-', '_');
        return value.equals("create") || value.equals("created") || value.startsWith("create_")
                || value.endsWith("_create") || value.endsWith("_created");
    }

    private static long eventTime(String raw, long fallback) {
        if (!raw.isEmpty()) {
            try {
                long value = Long.parseLong(raw);
                // Values below 100,000,000,000 are treated as seconds, e.g. 1700000000 becomes
                // 1700000000000 ms; zero or negative numbers fall through to the fallback.
                if (value > 0) return value < 100_000_000_000L ? Math.multiplyExact(value, 1000L) : value;
            } catch (RuntimeException ignored) {
                try {
                    // Text that is not a number is tried as an ISO-8601 instant; the result is
                    // clamped to at least 1 because ClawHomeMessage rejects non-positive times.
                    return Math.max(1, Instant.parse(raw).toEpochMilli());
                } catch (RuntimeException ignoredAgain) {
                    return fallback;
                }
            }
        }
        return fallback;
    }

    private static JsonObject custom(ClawPushMessage push) {
        try {
            // An unparseable or non-object custom payload becomes an empty object, so lookups then
            // rely on the extras alone.
            return JsonParser.parseString(push.getCustom()).getAsJsonObject();
        } catch (RuntimeException ignored) {
            return new JsonObject();
        }
    }

    private static String value(ClawPushMessage push, JsonObject custom, String... names) {
        for (String name : names) {
            String value = push.getExtraValue(name);
            // Extras win over custom fields for the same name, and blank values are skipped rather
            // than returned.
            if (value != null && !value.trim().isEmpty()) return value;
            if (custom.has(name) && custom.get(name).isJsonPrimitive()) {
                String nested = custom.get(name).getAsString();
                if (!nested.trim().isEmpty()) return nested;
            }
        }
        return "";
    }

    private static String first(String first, String second) {
        // When the push field is null or blank, the lookup result is used; that result is never
        // null because value returns "" when nothing is found.
        return first != null && !first.trim().isEmpty() ? first : second;
    }

    static String digest(String value) {
        try {
            StringBuilder result = new StringBuilder();
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(value.getBytes(StandardCharsets.UTF_8));
            // Each byte is masked to 0–255 and written as two lower-case hex digits, giving a
            // 64-character string.
            for (byte item : digest) result.append(String.format(Locale.ROOT, "%02x", item & 0xff));
            return result.toString();
        } catch (NoSuchAlgorithmException exception) {
            throw new IllegalStateException(exception);
        }
    }
}
