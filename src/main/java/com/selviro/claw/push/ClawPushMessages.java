/*
 * Turns a raw push extras string into a flat Gson object tagged module=claw with a canonical
 * claw_action, or null when it is oversized, malformed or not a Claw message. parse flattens
 * envelopes, reads aliased fields, classifies schedule and timer shapes, picks the action and
 * copies ids into the fields that action uses; the from methods wrap the result in a
 * ClawPushMessage.
 */
package com.selviro.claw.push;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selviro.claw.data.ClawPushMessage;
import com.selviro.claw.reminder.ClawPlainScheduleNotification;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** Normalizes JPush/UMeng payloads into the Claw push schema. */
public final class ClawPushMessages {
    /**
     * Actions accepted after defaults are filled in and daily_schedule is renamed to schedule; any
     * other action rejects the message.
     */
    private static final Set<String> ACTIONS = new HashSet<>(Arrays.asList(
            "schedule_reminder", "schedule", "reminder", "timer", "timed_task",
            "periodic_reminder", "claw_home"));
    private ClawPushMessages() {}

    public static JsonObject parse(String value) {
        return parse(value, false);
    }

    private static JsonObject parse(String value, boolean notificationClick) {
        // Strings over 32 * 1024 characters are refused before parsing.
        if (value == null || value.length() > 32 * 1024) return null;
        try {
            JsonElement root = JsonParser.parseString(value);
            if (!root.isJsonObject()) return null;
            JsonObject message = root.getAsJsonObject();
            // Providers differ in envelope; flatten up to four nested payload levels.
            for (int depth = 0; depth < 4; depth++) {
                boolean merged = false;
                // Each pass merges only the first of these keys holding an object or a JSON
                // string, removing the key and letting nested entries overwrite top-level ones.
                // For {"extras":"{\"n_extras\":{\"module\":\"claw\"}}"} pass one unpacks extras,
                // pass two unpacks n_extras, leaving module at the top.
                for (String key : new String[]{"n_extras", "extras", "custom", "payload"}) {
                    JsonObject nested = nestedObject(message.get(key));
                    if (nested != null) {
                        message.remove(key);
                        for (Map.Entry<String, JsonElement> entry : nested.entrySet())
                            message.add(entry.getKey(), entry.getValue());
                        merged = true;
                        break;
                    }
                }
                if (!merged) break;
            }
            // Each field takes the first non-blank trimmed alias, so module ARK_CLAW matches
            // ark_claw and task_type is compared upper-case.
            String module = first(message, "module", "biz", "business", "plugin").toLowerCase(Locale.ROOT);
            String action = first(message, "claw_action", "action").toLowerCase(Locale.ROOT);
            String taskType = first(message, "task_type", "taskType").toUpperCase(Locale.ROOT);
            String scheduleId = first(message, "schedule_id", "task_id", "taskId", "scheduleId");
            JsonObject taskData = nestedObject(message.get("task_data"));
            String bizType = first(message, "biz_type");
            String eventType = first(message, "event_type");
            if (taskData != null) {
                if (bizType.isEmpty()) bizType = first(taskData, "biz_type");
                if (eventType.isEmpty()) eventType = first(taskData, "event_type");
            }
            boolean cloudSchedule = "schedule".equalsIgnoreCase(bizType)
                    && ("reminder".equalsIgnoreCase(eventType)
                    || (taskData != null && "schedule_reminder".equals(
                    first(taskData, "template_code"))));
            // Typed shapes need a schedule or task id except on a notification click, where
            // parse(value, true) relaxes that.
            boolean typedSchedule = "SCHEDULE".equals(taskType)
                    && (notificationClick || !scheduleId.isEmpty());
            boolean typedTimer = ("TIMER".equals(taskType)
                    || "PERIODIC_REMINDER".equals(taskType))
                    && (notificationClick || !scheduleId.isEmpty());
            // A cloud timer counts as Claw only with event_type reminder, while cloud schedules
            // also match through the schedule_reminder template.
            boolean cloudTimer = "timer".equalsIgnoreCase(bizType)
                    || "timed_task".equalsIgnoreCase(bizType);
            boolean cloudTimerReminder = cloudTimer && "reminder".equalsIgnoreCase(eventType);
            // A message belongs to Claw when its module says so, or when it has no
            // module but carries a claw_action or a recognized schedule/timer shape.
            boolean clawModule = module.equals("claw") || module.equals("ark_claw") || module.equals("arkclaw")
                    || (module.isEmpty() && (!value(message, "claw_action").isEmpty()
                    || typedSchedule || cloudSchedule || typedTimer || cloudTimerReminder));
            // Example: task_type schedule, schedule_id 42 and no module or action gives
            // typedSchedule, so the message is Claw and its action becomes schedule_reminder.
            if (action.isEmpty() && (typedSchedule || cloudSchedule)) action = "schedule_reminder";
            if (action.isEmpty() && (typedTimer || cloudTimerReminder)) action = "timer";
            // The rename happens after defaults, so an explicit daily_schedule passes the ACTIONS
            // check as schedule.
            if (action.equals("daily_schedule")) action = "schedule";
            if (!clawModule || !ACTIONS.contains(action)) {
                ClawPushDiagnostics.log("PushPayload", "rejected module="
                        + value(message, "module") + ", claw_action=" + value(message, "claw_action")
                        + ", action=" + value(message, "action") + ", type=" + value(message, "type")
                        + ", page=" + value(message, "page") + ", schedule_id="
                        + value(message, "schedule_id") + ", task_id=" + value(message, "task_id"));
                return null;
            }
            // Overwrites any accepted module alias with the canonical claw and stores the
            // defaulted or renamed action.
            message.addProperty("module", "claw");
            message.addProperty("claw_action", action);
            if (cloudSchedule && taskData != null) {
                JsonObject detail = nestedObject(taskData.get("detail"));
                if (detail != null) {
                    String serverId = first(detail, "schedule_id");
                    if (!serverId.isEmpty()) message.addProperty("backend_schedule_id", serverId);
                    String occurrenceId = first(detail, "occurrence_id");
                    if (!occurrenceId.isEmpty()) message.addProperty("occurrence_id", occurrenceId);
                }
            }
            // Copy the id into the field the action expects.
            if (!scheduleId.isEmpty() && (action.equals("schedule")
                    || action.equals("schedule_reminder") || action.equals("reminder")))
                message.addProperty("schedule_id", scheduleId);
            // Timer actions get the aliased id as task_id; a message carrying only schedule_id 7
            // with action timer gains task_id 7.
            if (!scheduleId.isEmpty() && (action.equals("timer")
                    || action.equals("timed_task") || action.equals("periodic_reminder")))
                message.addProperty("task_id", scheduleId);
            if (value(message, "event_id").isEmpty() && !value(message, "eventId").isEmpty())
                message.addProperty("event_id", value(message, "eventId"));
            ClawPushDiagnostics.log("PushPayload", "accepted claw_action="
                    + action + ", task_type=" + taskType + ", schedule_id="
                    + value(message, "schedule_id") + ", task_id=" + value(message, "task_id")
                    + ", backend_schedule_id=" + value(message, "backend_schedule_id"));
            return message;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonObject nestedObject(JsonElement element) {
        if (element == null) return null;
        try {
            // String values are reparsed as JSON, so an envelope may be an object or its
            // serialized text; anything else gives null.
            if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString())
                element = JsonParser.parseString(element.getAsString());
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    private static String first(JsonObject json, String... names) {
        for (String name : names) { String value = value(json, name).trim(); if (!value.isEmpty()) return value; }
        return "";
    }

    public static String value(JsonObject json, String name) {
        JsonElement element = json.get(name);
        // Missing keys, nulls, objects and arrays all read as empty text; numbers and booleans
        // come back in string form.
        return element == null || !element.isJsonPrimitive() ? "" : element.getAsString();
    }

    public static ClawPushMessage fromExtras(String extras) {
        return fromPayload(parse(extras));
    }

    public static ClawPushMessage fromNotificationClick(String extras, String title, String body) {
        // Passing true accepts typed schedule and timer shapes without an id. If normalization
        // still rejects the payload, plain extras whose title and body parse as a plain schedule
        // notification are tagged schedule_reminder.
        JsonObject direct = parse(extras, true);
        if (direct == null && ClawPlainScheduleNotification.isPlainExtras(extras)
                && ClawPlainScheduleNotification.parse(title, body) != null) {
            direct = extras == null || extras.trim().isEmpty()
                    ? new JsonObject() : JsonParser.parseString(extras).getAsJsonObject();
            direct.addProperty("module", "claw");
            direct.addProperty("claw_action", "schedule_reminder");
        }
        return fromPayload(direct);
    }

    private static ClawPushMessage fromPayload(JsonObject message) {
        if (message == null) return null;
        ClawPushMessage result = new ClawPushMessage();
        // The extras map keeps only primitive values; custom and rawJson both carry the full
        // normalized JSON, and the message id is event_id or empty.
        result.setExtra(toMap(message));
        result.setMessageId(value(message, "event_id"));
        result.setCustom(message.toString());
        result.setRawJson(message.toString());
        return result;
    }

    public static Map<String, String> toMap(JsonObject json) {
        Map<String, String> result = new HashMap<>();
        for (String key : json.keySet()) result.put(key, value(json, key));
        return result;
    }

    /**
     * Rebuilds a flat object of string properties, so values that toMap turned into empty text
     * stay empty.
     */
    public static String toExtras(ClawPushMessage message) {
        JsonObject json = new JsonObject();
        if (message.getExtra() != null) for (Map.Entry<String, String> e : message.getExtra().entrySet())
            json.addProperty(e.getKey(), e.getValue());
        return json.toString();
    }
}
