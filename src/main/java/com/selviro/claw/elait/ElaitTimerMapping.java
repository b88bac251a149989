/*
 * Converts reminder tasks between the client model and the server's JSON, in both directions. body
 * validates a ClawTimerTask and builds a request whose trigger rule keeps only the time of day of
 * the start and end instants, plus weekdays and an interval. task validates a server object and
 * rebuilds the model, either from a daily window placed on a fixed anchor date or from full
 * startAt/endAt timestamps. Weekdays are 1–7 with 7 as Sunday on the client side and 0–6 with 0 as
 * Sunday in the JSON.
 */
package com.selviro.claw.elait;

import static com.selviro.claw.elait.ElaitScheduleMapping.empty;
import static com.selviro.claw.elait.ElaitScheduleMapping.require;
import static com.selviro.claw.elait.ElaitScheduleMapping.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selviro.claw.data.response.ClawTimerTask;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

final class ElaitTimerMapping {
    /**
     * Minute precision only, so the seconds of the start and end instants are dropped when the
     * window is built.
     */
    private static final DateTimeFormatter TIME =
            DateTimeFormatter.ofPattern("HH:mm");

    static JsonObject body(ClawTimerTask task) {
        require(task != null
                && !empty(task.title)
                && task.title.trim().codePointCount(
                0, task.title.trim().length()) <= 64, "任务名称须为 1-64 个字");
        require(task.startAtMillis > 0L
                && task.endAtMillis > task.startAtMillis, "结束时间须晚于开始时间");
        require(task.intervalValue >= 1
                && Arrays.asList("MINUTE", "HOUR", "DAY")
                .contains(task.intervalUnit), "提醒间隔无效");
        ZoneId zone = ZoneId.of(task.timezone);
        // Only the local time of day in the task's zone is sent. E.g. a start at 22:00 and an end
        // at 01:00 the next day pass the millis check but give end "01:00" before "22:00", so they
        // are rejected below. Two instants in the same minute are rejected the same way.
        String start = TIME.format(Instant.ofEpochMilli(
                task.startAtMillis).atZone(zone));
        String end = TIME.format(Instant.ofEpochMilli(
                task.endAtMillis).atZone(zone));
        require(LocalTime.parse(end).isAfter(LocalTime.parse(start)),
                "结束时间须晚于开始时间，不支持跨天窗口");

        JsonObject body = new JsonObject();
        body.addProperty("title", task.title.trim());
        body.addProperty("content", task.content);
        if (!empty(task.categoryCode)) {
            body.addProperty("categoryCode", task.categoryCode);
        }
        body.addProperty("timezone", task.timezone);

        JsonObject rule = new JsonObject();
        rule.addProperty("kind", "INTERVAL");
        rule.addProperty("windowStart", start);
        rule.addProperty("windowEnd", end);
        JsonArray repeatDays = new JsonArray();
        require(task.repeatDays != null && !task.repeatDays.isEmpty(),
                "至少选择一天");
        if (task.repeatDays != null) {
            for (Integer day : task.repeatDays) {
                require(day != null && day >= 1 && day <= 7,
                        "重复星期无效");
            }
            // The TreeSet sorts the days and drops duplicates before Sunday is mapped; e.g. {7, 1,
            // 3, 1} is sent as [1, 3, 0].
            for (Integer day : new TreeSet<>(task.repeatDays)) {
                repeatDays.add(day == 7 ? 0 : day);
            }
        }
        rule.add("repeatDays", repeatDays);
        rule.addProperty("intervalValue", task.intervalValue);
        rule.addProperty("intervalUnit", task.intervalUnit);
        body.add("triggerRule", rule);
        return body;
    }

    static ClawTimerTask task(String json) {
        return task(ElaitScheduleMapping.object(json));
    }

    static ClawTimerTask task(JsonObject source) {
        // Rejects other task types and deleted tasks, so a response that describes a deleted task
        // fails here.
        require("PERIODIC_REMINDER".equals(text(source, "taskType"))
                && !"DELETED".equals(text(source, "status")), "返回的任务不是有效定时提醒");
        ClawTimerTask task = new ClawTimerTask();
        task.taskId = text(source, "taskId");
        task.title = text(source, "title");
        require(!empty(task.taskId) && !empty(task.title),
                "定时任务响应缺少 ID 或名称");
        task.content = text(source, "content");
        task.categoryCode = text(source, "categoryCode");
        task.timezone = text(source, "timezone");
        task.categoryLabel = text(source, "categoryLabel");
        task.categoryColor = text(source, "categoryColor");
        task.status = text(source, "status");
        // executionOwner is left unset when the key is absent or JSON null.
        if (source.has("executionOwner") && !source.get("executionOwner").isJsonNull()) {
            task.executionOwner = text(source, "executionOwner");
        }
        if (source.has("version") && !source.get("version").isJsonNull()) {
            JsonElement version = source.get("version");
            require(version.isJsonPrimitive()
                            && version.getAsJsonPrimitive().isNumber(), "定时任务版本无效");
            try {
                // longValueExact accepts whole numbers written as 3.0 but throws on 3.5 or on
                // values beyond the long range. That exception is rethrown with the same message
                // as the other version checks.
                task.version = version.getAsBigDecimal().longValueExact();
            } catch (ArithmeticException exc) {
                throw new IllegalArgumentException("定时任务版本无效", exc);
            }
            require(task.version >= 0L, "定时任务版本无效");
        }
        // The zone is resolved before the rule because both branches below convert local times
        // with it.
        ZoneId zone = ZoneId.of(task.timezone);
        require(source.has("triggerRule")
                && source.get("triggerRule").isJsonObject(), "定时任务响应缺少触发规则");
        JsonObject rule = source.getAsJsonObject("triggerRule");
        require("INTERVAL".equals(text(rule, "kind")), "不支持的定时任务触发规则");
        if (rule.has("windowStart") || rule.has("windowEnd")) {
            LocalTime start = window(rule, "windowStart");
            LocalTime end = window(rule, "windowEnd");
            require(end.isAfter(start), "定时任务每日窗口无效");
            // Window times are placed on a fixed anchor date, so startAtMillis and endAtMillis
            // carry only a time of day in the zone, which body later reads back as HH:mm. E.g.
            // windowStart "08:00" and windowEnd "17:30" round-trip unchanged.
            LocalDate date = LocalDate.of(2000, 1, 1);
            task.startAtMillis = date.atTime(start)
                    .atZone(zone).toInstant().toEpochMilli();
            task.endAtMillis = date.atTime(end)
                    .atZone(zone).toInstant().toEpochMilli();
            task.repeatDays = new ArrayList<>();
            if (rule.has("repeatDays")
                    && !rule.get("repeatDays").isJsonNull()) {
                require(rule.get("repeatDays").isJsonArray(), "重复星期响应无效");
                TreeSet<Integer> days = new TreeSet<>();
                for (JsonElement day : rule.getAsJsonArray("repeatDays")) {
                    require(day.isJsonPrimitive()
                                    && day.getAsJsonPrimitive().isNumber()
                                    && day.getAsDouble() == day.getAsInt()
                                    && day.getAsInt() >= 0
                                    && day.getAsInt() <= 6,
                            "重复星期响应无效");
                    // Wire day 0 becomes client day 7, and the TreeSet keeps the days sorted and
                    // unique; e.g. [0, 1, 3] becomes [1, 3, 7].
                    days.add(day.getAsInt() == 0 ? 7 : day.getAsInt());
                }
                task.repeatDays.addAll(days);
            }
        } else {
            // Rules without a window carry full ISO local date-times instead, read in the task's
            // zone; repeatDays is not assigned on this path.
            task.startAtMillis = LocalDateTime.parse(
                            text(rule, "startAt")).atZone(zone)
                    .toInstant().toEpochMilli();
            task.endAtMillis = LocalDateTime.parse(
                            text(rule, "endAt")).atZone(zone)
                    .toInstant().toEpochMilli();
        }
        task.intervalValue = rule.get("intervalValue").getAsInt();
        task.intervalUnit = text(rule, "intervalUnit");
        require(task.endAtMillis > task.startAtMillis
                && task.intervalValue >= 1
                && Arrays.asList("MINUTE", "HOUR", "DAY")
                .contains(task.intervalUnit), "定时任务间隔或时间范围无效");
        // enabled must be a JSON boolean; a string "true" or a missing key is rejected rather than
        // read as false.
        require(source.has("enabled")
                && source.get("enabled").isJsonPrimitive()
                && source.get("enabled").getAsJsonPrimitive()
                .isBoolean(), "定时任务响应缺少启停状态");
        task.enabled = source.get("enabled").getAsBoolean();
        return task;
    }

    private static LocalTime window(JsonObject rule, String key) {
        String value = text(rule, key);
        // The pattern checks only the shape; LocalTime.parse still throws DateTimeParseException
        // for out-of-range parts such as "25:00".
        require(value.matches("[0-9]{2}:[0-9]{2}(:[0-9]{2})?"),
                "每日窗口须为 HH:mm 或 HH:mm:ss");
        return LocalTime.parse(value);
    }
}
