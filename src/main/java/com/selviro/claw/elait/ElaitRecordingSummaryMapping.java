/*
 * Converts recording-summary JSON into ClawRecordingSummary objects and pages, and builds the
 * identity object that carries the user id. Every validation failure throws
 * IllegalArgumentException through require, so one bad list entry rejects the whole page. page
 * checks the envelope, reads hasMore and nextPageToken, and maps each list entry through summary.
 * The small helpers object, text, empty and require are shared by these steps.
 */
package com.selviro.claw.elait;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selviro.claw.data.response.ClawRecordingSummary;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

final class ElaitRecordingSummaryMapping {
    private static final DateTimeFormatter WIRE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private ElaitRecordingSummaryMapping() {}

    /**
     * A null or blank user id throws before any object is built.
     */
    static JsonObject identity(String userId) {
        require(!empty(userId), "日程用户未配置");
        JsonObject object = new JsonObject();
        object.addProperty("user_id", userId);
        return object;
    }

    /**
     * jobId is the only required field. Absent or non-primitive text fields become "", and
     * durationMs is set only when the field is a JSON number.
     */
    static ClawRecordingSummary summary(JsonObject object) {
        ClawRecordingSummary summary = new ClawRecordingSummary();
        summary.jobId = text(object, "jobId");
        require(!empty(summary.jobId), "录音总结条目缺少 jobId");
        summary.title = text(object, "title");
        summary.status = text(object, "status");
        JsonElement duration = object.get("durationMs");
        if (duration != null && duration.isJsonPrimitive() && duration.getAsJsonPrimitive().isNumber()) {
            summary.durationMs = duration.getAsLong();
        }
        summary.recordedAt = parseRecordedAt(text(object, "recordedAt"));
        if (object.has("todoPreview") && object.get("todoPreview").isJsonArray()) {
            StringBuilder builder = new StringBuilder();
            // Primitive items are joined with newlines, and nulls, arrays and objects are skipped,
            // so ["a", 1, {}] becomes "a\n1".
            for (JsonElement item : object.getAsJsonArray("todoPreview")) {
                if (!item.isJsonPrimitive()) continue;
                if (builder.length() > 0) builder.append('\n');
                builder.append(item.getAsString());
            }
            summary.todoPreview = builder.toString();
        }
        if (object.has("insights") && object.get("insights").isJsonObject()) {
            // insights is kept as its raw JSON text.
            summary.insights = object.getAsJsonObject("insights").toString();
        }
        return summary;
    }

    /**
     * Accepts a timestamp with an offset, or an instant ending in Z; an empty value, or one with
     * neither form such as a local time without an offset, gives 0.
     */
    private static long parseRecordedAt(String value) {
        if (empty(value)) return 0L;
        try {
            return OffsetDateTime.parse(value).toInstant().toEpochMilli();
        } catch (RuntimeException ignored) {
            try {
                return Instant.parse(value).toEpochMilli();
            } catch (RuntimeException ignoredAgain) {
                return 0L;
            }
        }
    }

    static Page page(String json, int pageSize) {
        JsonObject object = object(json);
        require(object.has("list") && object.get("list").isJsonArray(), "录音总结分页响应无效");
        Page page = new Page();
        // A missing or null hasMore means no more pages, and a missing or null nextPageToken
        // becomes "".
        boolean hasMore = object.has("hasMore") && !object.get("hasMore").isJsonNull()
            && object.get("hasMore").getAsBoolean();
        page.hasMore = hasMore;
        page.nextPageToken = object.has("nextPageToken") && !object.get("nextPageToken").isJsonNull()
            ? object.get("nextPageToken").getAsString() : "";
        for (JsonElement element : object.getAsJsonArray("list")) {
            require(element.isJsonObject(), "录音总结条目无效");
            ClawRecordingSummary summary = summary(element.getAsJsonObject());
            // ids and tasks are filled together, so index i in each refers to the same entry.
            page.ids.add(summary.jobId);
            page.tasks.add(summary);
        }
        return page;
    }

    static JsonObject object(String json) {
        JsonElement element = JsonParser.parseString(json);
        require(element.isJsonObject(), "日程响应不是对象");
        return element.getAsJsonObject();
    }
    /**
     * Numbers and booleans are returned as their string form; an absent key, JSON null, an array
     * or an object gives "".
     */
    static String text(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element != null && element.isJsonPrimitive() ? element.getAsString() : "";
    }
    static boolean empty(String value) {
        return value == null || value.trim().isEmpty();
    }
    static void require(boolean valid, String message) {
        if (!valid) throw new IllegalArgumentException(message);
    }

    /**
     * total is not set by page and stays -1.
     */
    static final class Page {
        final List<ClawRecordingSummary> tasks = new ArrayList<>();
        final List<String> ids = new ArrayList<>();
        String nextPageToken = "";
        long total = -1L;
        boolean hasMore;
    }
}
