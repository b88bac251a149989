/*
 * Converts between ClawScheduleTask objects and the JSON used by the schedule RPCs, and validates
 * both directions. body builds an outgoing payload with a RECUR triggerRule whose times are local
 * wall-clock strings in the task's own zone, and task reads a returned row back by turning those
 * strings into epoch milliseconds in the same zone. page walks one list page, collecting every
 * taskId and the rows that parse in tolerant mode. Each check goes through require, so rejected
 * input surfaces as an IllegalArgumentException carrying a user-facing message.
 */
package com.selviro.claw.elait;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selviro.claw.data.response.ClawScheduleTask;

import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class ElaitScheduleMapping {
    /**
     * Carries no offset or zone and no fraction of a second, so the string only has meaning
     * together with the separate timezone field, and milliseconds are dropped on output.
     */
    private static final DateTimeFormatter WIRE_TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    /**
     * Accepts ISO date-times with or without an offset; the fixed zone applies only when the text
     * carries none, so an updateTime without an offset is read as Shanghai local time.
     */
    private static final DateTimeFormatter UPDATE_TIME =
            DateTimeFormatter.ISO_DATE_TIME.withZone(ZoneId.of("Asia/Shanghai"));
    /**
     * The only repeat codes accepted in either direction; contains is case-sensitive, and a null
     * repeatType simply fails the check.
     */
    private static final List<String> REPEATS =
            Arrays.asList("ONCE", "DAILY", "WEEKLY", "MONTHLY");

    private ElaitScheduleMapping() {
    }

    /**
     * Base request object holding the user id, to which the service adds method-specific fields.
     */
    static JsonObject identity(String user) {
        require(!empty(user), "日程用户未配置");
        JsonObject body = new JsonObject();
        body.addProperty("user_id", user);
        return body;
    }

    /**
     * Title length is counted in code points after trimming, so a character outside the Basic
     * Multilingual Plane counts once: a 64-character title passes and a 65-character one fails.
     */
    static JsonObject body(ClawScheduleTask task) {
        require(task != null && !empty(task.title)
                && task.title.trim().codePointCount(0, task.title.trim().length()) <= 64,
                "日程名称须为 1-64 个字");
        // Equal start and end times fail; the end must be strictly later.
        require(task.startAtMillis > 0L && task.endAtMillis > task.startAtMillis,
                "结束时间须晚于开始时间");
        require(REPEATS.contains(task.repeatType), "不支持的日程重复规则");
        // An unknown zone id makes ZoneId.of throw DateTimeException, which is still a
        // RuntimeException, so the callers' catch blocks route it to their completions.
        ZoneId zone = ZoneId.of(task.timezone);
        JsonObject body = new JsonObject();
        body.addProperty("title", task.title.trim());
        body.addProperty("content", task.content);
        if (!empty(task.categoryCode)) body.addProperty("categoryCode", task.categoryCode);
        body.addProperty("timezone", task.timezone);
        JsonObject rule = new JsonObject();
        rule.addProperty("kind", "RECUR");
        // Both instants are rendered in the task's own zone, matching how task() parses them back,
        // so a round trip keeps the epoch value to whole seconds.
        rule.addProperty("startAt", WIRE_TIME.format(Instant.ofEpochMilli(task.startAtMillis).atZone(zone)));
        rule.addProperty("endAt", WIRE_TIME.format(Instant.ofEpochMilli(task.endAtMillis).atZone(zone)));
        rule.addProperty("repeatType", task.repeatType);
        body.add("triggerRule", rule);
        return body;
    }

    /**
     * Single-task responses are parsed in strict mode.
     */
    static ClawScheduleTask task(String response) {
        return task(object(response));
    }

    static ClawScheduleTask task(JsonObject row) {
        return task(row, false);
    }

    /**
     * tolerateInvalid relaxes these checks: an empty taskType or title, a missing timezone
     * (defaulted to Asia/Shanghai), a missing endAt, a missing or non-boolean enabled (defaulted
     * to true) and a negative version. Deleted rows, a non-RECUR kind and unknown repeat codes are
     * rejected in both modes.
     */
    static ClawScheduleTask task(JsonObject row, boolean tolerateInvalid) {
        String type = text(row, "taskType");
        require(("SCHEDULE".equals(type) || (tolerateInvalid && empty(type)))
                        && !"DELETED".equals(text(row, "status")),
                "返回的任务不是有效日程");
        ClawScheduleTask task = new ClawScheduleTask();
        task.taskId = text(row, "taskId");
        task.title = text(row, "title");
        require(!empty(task.taskId) && (tolerateInvalid || !empty(task.title)),
                "日程响应缺少 taskId 或名称");
        task.content = text(row, "content");
        task.categoryCode = text(row, "categoryCode");
        task.categoryLabel = text(row, "categoryLabel");
        task.categoryColor = text(row, "categoryColor");
        task.timezone = text(row, "timezone");
        if (empty(task.timezone)) {
            if (tolerateInvalid) task.timezone = "Asia/Shanghai";
            else require(false, "日程响应缺少时区");
        }
        ZoneId zone = ZoneId.of(task.timezone);
        require(row.has("triggerRule") && row.get("triggerRule").isJsonObject(),
                "日程响应缺少触发规则");
        JsonObject rule = row.getAsJsonObject("triggerRule");
        require("RECUR".equals(text(rule, "kind")), "日程触发规则不受支持");
        task.repeatType = text(rule, "repeatType");
        require(REPEATS.contains(task.repeatType), "日程重复规则不受支持");
        // A missing or malformed startAt throws DateTimeParseException in either mode; page()
        // catches it and logs the row.
        task.startAtMillis = LocalDateTime.parse(text(rule, "startAt"))
                .atZone(zone).toInstant().toEpochMilli();
        String end = text(rule, "endAt");
        // A missing endAt collapses to startAt and is accepted only in tolerant mode; a present
        // endAt must be strictly later.
        task.endAtMillis = empty(end) ? task.startAtMillis
                : LocalDateTime.parse(end).atZone(zone).toInstant().toEpochMilli();
        require(empty(end) ? tolerateInvalid : task.endAtMillis > task.startAtMillis, "日程时间范围无效");
        JsonElement enabled = row.get("enabled");
        if (enabled != null && enabled.isJsonPrimitive()
                && enabled.getAsJsonPrimitive().isBoolean()) {
            task.enabled = enabled.getAsBoolean();
        } else {
            require(tolerateInvalid, "日程响应缺少启用状态");
            task.enabled = true;
        }
        // Only status COMPLETED marks completion; any other status leaves completed false.
        task.completed = "COMPLETED".equals(text(row, "status"));
        task.updatedAtMillis = updateTime(text(row, "updateTime"));
        if (row.has("version") && !row.get("version").isJsonNull()) {
            JsonElement version = row.get("version");
            if (version.isJsonPrimitive() && version.getAsJsonPrimitive().isNumber()) {
                // longValueExact throws ArithmeticException for a fractional or out-of-range
                // number such as 3.5; a non-numeric version leaves task.version as the object
                // initialised it.
                task.version = version.getAsBigDecimal().longValueExact();
            }
            require(tolerateInvalid || task.version >= 0L, "日程版本无效");
        }
        return task;
    }

    /**
     * Returns epoch milliseconds only when strictly positive; zero, negative values and parse
     * failures all yield null.
     */
    private static Long updateTime(String value) {
        if (empty(value)) return null;
        try {
            long milliseconds = Instant.from(UPDATE_TIME.parse(value)).toEpochMilli();
            if (milliseconds > 0L) return milliseconds;
        } catch (DateTimeException | ArithmeticException ignored) {
        }
        return null;
    }

    /**
     * The whole page is rejected when pageNum differs from the page requested, so a shifted page
     * is never merged. Each row's taskId goes into ids, deleted and unparsable rows included, so
     * the caller can count against total; only rows that parse go into tasks.
     */
    static Page page(String response, int expectedPage) {
        JsonObject data = object(response);
        require(data.has("list") && data.get("list").isJsonArray()
                        && data.has("total") && data.has("pageNum")
                        && data.get("pageNum").getAsInt() == expectedPage,
                "日程分页响应无效");
        JsonArray rows = data.getAsJsonArray("list");
        Page page = new Page();
        page.total = data.get("total").getAsLong();
        require(page.total >= 0L, "日程总数无效");
        for (JsonElement element : rows) {
            require(element.isJsonObject(), "日程条目无效");
            JsonObject row = element.getAsJsonObject();
            String id = text(row, "taskId");
            require(!empty(id), "日程条目缺少 taskId");
            page.ids.add(id);
            // Deleted rows still count in ids but are skipped without logging.
            if ("DELETED".equals(text(row, "status"))) continue;
            // One malformed row is logged and dropped rather than failing the whole list.
            try {
                page.tasks.add(task(row, true));
            } catch (RuntimeException error) {
                Log.w("ElaitSchedule", "skip invalid task " + id + ": " + error.getMessage());
            }
        }
        return page;
    }

    static JsonObject object(String json) {
        JsonElement element = JsonParser.parseString(json);
        require(element.isJsonObject(), "日程响应不是对象");
        return element.getAsJsonObject();
    }

    /**
     * Missing, null, array and object values all read as the empty string; numbers and booleans
     * come back as their text.
     */
    static String text(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || !element.isJsonPrimitive() ? "" : element.getAsString();
    }

    /**
     * A whitespace-only string counts as empty.
     */
    static boolean empty(String value) {
        return value == null || value.trim().isEmpty();
    }

    static void require(boolean condition, String message) {
        if (!condition) throw new IllegalArgumentException(message);
    }

    static final class Page {
        long total;
        final List<ClawScheduleTask> tasks = new ArrayList<>();
        final List<String> ids = new ArrayList<>();
    }
}
