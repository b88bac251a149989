/*
 * Builds one immutable view of a due reminder from a local timer or schedule trigger, or from a
 * push message. Local factories derive the id from the kind, the target id and the trigger time,
 * and set a two-minute expiry. fromPush merges the custom and extras JSON, filters on claw_action
 * and event_type, and finds the occurrence in several fields and in nested task data. For plain
 * schedule notifications it falls back to ClawPlainScheduleNotification, then picks an id from the
 * target and occurrence, an occurrence id or an event id. atOccurrence and resolveTimerAdvance
 * derive new events from an existing one; they keep the receipt id and can only shorten the
 * expiry.
 */
package com.selviro.claw.reminder;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selviro.claw.data.ClawPushMessage;
import com.selviro.claw.data.response.ClawTimerTask;
import com.selviro.claw.push.ClawPushMessages;
import com.selviro.claw.timer.ClawTimerTiming;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Collections;

/**
 * Single view of a due timer or schedule reminder, from a local trigger or a push.
 */
public final class ClawReminderEvent {

    /**
     * timer separates timer events from schedule events; local separates local triggers from
     * pushes.
     */
    public final boolean timer;
    public final boolean local;
    /** Event identity: exact occurrence for local tasks; unique event/occurrence for push. */
    public final String id;
    /** Delivery identity. */
    public final String receiptId;
    /** Current timer task id; for schedules this is the schedule id. */
    public final String targetId;
    public final String title;
    public final String content;
    /** Planned occurrence. Zero means "no scheduled timestamp". */
    public final long occurrence;
    /** Time after which the reminder is no longer delivered. */
    public final long expiresAt;

    private ClawReminderEvent(boolean timer, boolean local, String id, String receiptId,
                              String targetId, String title, String content,
                              long occurrence, long expiresAt) {
        this.timer              = timer;
        this.local              = local;
        this.id                 = id;
        this.receiptId          = receiptId;
        this.targetId           = targetId;
        // title must be non-null; every factory passes trimmed or parsed text, and an empty title
        // becomes the default title for its kind.
        this.title              = title.isEmpty()
                ? (timer ? "定时任务提醒" : "每日日程提醒") : title;
        this.content            = content;
        this.occurrence         = occurrence;
        this.expiresAt          = expiresAt;
    }

    public static ClawReminderEvent timer(String timerId, String title, String content, long triggerAt) {
        // Example: timer "t1" at 1000 gives id "timer:t1:1000", receipt "local:timer:t1:1000" and
        // expiresAt 121000.
        String id = "timer:" + timerId + ":" + triggerAt;
        return new ClawReminderEvent(true, true, id, "local:" + id,
                timerId, clean(title), clean(content), triggerAt, triggerAt + 120_000L);
    }

    public static ClawReminderEvent schedule(String scheduleId, String title, String content, long triggerAt) {
        String id = "schedule:" + scheduleId + ":" + triggerAt;
        return new ClawReminderEvent(false, true, id, "local:" + id,
                scheduleId, clean(title), clean(content), triggerAt, triggerAt + 120_000L);
    }

    static ClawReminderEvent plainScheduleNotification(String receiptId,
                                                       ClawPlainScheduleNotification parsed,
                                                       long deliveredAt) {
        // No occurrence is known; the event stays valid for two minutes after delivery.
        return new ClawReminderEvent(false, false, "plain_schedule:" + receiptId, receiptId,
                "", parsed.name, parsed.note, 0L, deliveredAt + 120_000L);
    }

    /**
     * The id is rebuilt for the new timestamp, and the expiry is the earlier of the existing one
     * and two minutes after timestamp.
     */
    public ClawReminderEvent atOccurrence(long timestamp) {
        return new ClawReminderEvent(timer, local,
                (timer ? "timer:" : "schedule:") + targetId + ":" + timestamp,
                receiptId, targetId, title, content, timestamp,
                Math.min(expiresAt, timestamp + 120_000L));
    }

    /**
     * Turns a pushed timer without occurrence into its ten-minute advance reminder when the
     * task's current run is between ten and eight minutes away; otherwise returns this.
     */
    ClawReminderEvent resolveTimerAdvance(ClawTimerTask task, long now) {
        // Applies only to pushed timers with no occurrence whose target is this executable task.
        if (!timer || local || occurrence != 0
                || !ClawTimerTiming.executable(task) || !targetId.equals(task.taskId)) {
            return this;
        }
        // leadAt is ten minutes ahead; the run of interest is the latest one at or before it.
        long leadAt = now + 600_000L;
        long first  = task.startAtMillis;
        // For repeating tasks, the clock time of startAtMillis in the task's zone is placed on
        // leadAt's date, or on the day before if that falls after leadAt.
        if (task.repeatDays != null) {
            ZoneId zone = ZoneId.of(task.timezone);
            LocalTime clock = Instant.ofEpochMilli(first).atZone(zone).toLocalTime();
            LocalDate day   = Instant.ofEpochMilli(leadAt).atZone(zone).toLocalDate();
            first = day.atTime(clock).atZone(zone).toInstant().toEpochMilli();
            if (first > leadAt) {
                first = day.minusDays(1).atTime(clock).atZone(zone).toInstant().toEpochMilli();
            }
        }
        long triggerAt = first - 600_000L;
        // Converts only when now+8 min < run <= now+10 min; for example, at 12:00 a run at 12:09
        // qualifies, but a run at 12:07 does not.
        if (triggerAt > now || first - 480_000L <= now) return this;
        // The task must actually run at this time.
        long verified = ClawTimerTiming.next(task, Collections.emptySet(), first - 1);
        // Asking for the next run after first-1 returns first only if the task really runs at that
        // instant.
        if (verified != first) return this;
        // The advance event occurs ten minutes before the run and expires no later than eight
        // minutes before it.
        return new ClawReminderEvent(true, false,
                "timer_advance:" + targetId + ":" + first, receiptId, targetId, title, content,
                triggerAt, Math.min(expiresAt, first - 480_000L));
    }

    public static ClawReminderEvent fromPush(ClawPushMessage message, long deliveredAt) {
        if (message == null) return null;
        // Read before merging: if the merged object yields no occurrence, for example because
        // extras replaced a field with an unusable value, this custom-only value is kept.
        JsonObject action = ClawPushMessages.parse(message.getCustom());
        long occurrence = occurrence(action);
        // Extras are merged into custom; keys present in both take the extras value.
        JsonObject extras = ClawPushMessages.parse(ClawPushMessages.toExtras(message));
        if (extras != null) {
            if (action == null) action = extras;
            else for (String key : extras.keySet()) {
                // Mutates the parsed custom object, so extras values overwrite same-named custom
                // keys.
                action.add(key, extras.get(key));
            }
        }
        if (action == null) return null;
        String type = value(action, "claw_action");
        // Any other claw_action value, including a missing one, makes the push no reminder and
        // yields null.
        boolean timer = type.equals("timer") || type.equals("timed_task")
                || type.equals("periodic_reminder");
        if (!timer && !type.equals("schedule_reminder") && !type.equals("schedule")
                && !type.equals("reminder")) return null;

        String eventType = value(action, "event_type");
        // A blank event_type is accepted; otherwise it must equal "reminder", ignoring case.
        if (!eventType.isEmpty() && !eventType.equalsIgnoreCase("reminder")) return null;
        String targetId = timer
                ? value(action, "task_id", "taskId", "timer_id") : value(action, "schedule_id");
        long explicit = occurrence(action);
        if (explicit != 0) occurrence = explicit;
        String title = clean(message.getTitle());
        if (title.isEmpty()) title = value(action, "title");
        String content = clean(message.getContent());
        if (content.isEmpty()) content = value(action, "content", "description");
        // Only schedule pushes shown as plain notifications with no occurrence try the body-text
        // fallback, using the device's default zone.
        if (occurrence == 0 && !timer && "notification".equals(message.getDisplayType())) {
            occurrence = ClawPlainScheduleNotification.recentOccurrence(
                    title, content, deliveredAt, ZoneId.systemDefault());
        }

        // The fallbacks below ensure that eventId and receiptId are both empty only when the
        // action and the message supply no identifier at all.
        String eventId = value(action, "event_id", "eventId", "message_id");
        String receiptId = value(action, "claw_delivery_id");
        if (receiptId.isEmpty()) receiptId = clean(message.getMessageId());
        if (eventId.isEmpty()) eventId = clean(message.getMessageId());
        if (eventId.isEmpty()) eventId = receiptId;
        if (receiptId.isEmpty()) receiptId = eventId;
        String occurrenceId = value(action, "occurrence_id");
        String prefix = timer ? "timer:" : "schedule:";
        String id;
        // Priority: target plus occurrence, then occurrence_id, then event id; for example,
        // schedule "s9" at 5000 gives "schedule:s9:5000".
        if (!targetId.isEmpty() && occurrence > 0) id = prefix + targetId + ":" + occurrence;
        else if (!occurrenceId.isEmpty()) id = prefix + "occurrence:" + occurrenceId;
        else if (!eventId.isEmpty()) id = prefix + "event:" + eventId;
        else return null;
        String stableReceipt = receiptId.isEmpty() ? id : receiptId;
        // Freshness counts from the earlier of occurrence and delivery; for example, occurrence
        // 10000 delivered at 50000 expires at 130000.
        long freshUntil = occurrence > 0 ? Math.min(occurrence, deliveredAt) : deliveredAt;
        return new ClawReminderEvent(timer, false, id, "push:" + stableReceipt,
                targetId, title, content, occurrence, freshUntil + 120_000L);
    }

    private static String clean(String value) {
        return value == null ? "" : value.trim();
    }

    /**
     * Search order: top level, then task_data, task_data.detail and detail.extra; each level may
     * arrive as a JSON-encoded string.
     */
    private static long occurrence(JsonObject action) {
        if (action == null) return 0;
        long timestamp = occurrenceFields(action);
        if (timestamp > 0) return timestamp;
        JsonObject taskData = object(action.get("task_data"));
        if (taskData == null) return 0;
        timestamp = occurrenceFields(taskData);
        if (timestamp > 0) return timestamp;
        // Fall back to the task detail and then its extra.
        JsonObject detail = object(taskData.get("detail"));
        if (detail == null) return 0;
        timestamp = occurrenceFields(detail);
        if (timestamp > 0) return timestamp;
        return occurrenceFields(object(detail.get("extra")));
    }

    /**
     * The first of these keys, in this order, that yields a positive time wins.
     */
    private static long occurrenceFields(JsonObject action) {
        if (action == null) return 0;
        for (String key : new String[]{"occurrence_at", "scheduled_at", "trigger_at",
                "planned_at", "fire_at"}) {
            long timestamp = time(value(action, key));
            if (timestamp > 0) return timestamp;
        }
        return 0;
    }

    /**
     * String primitives are parsed as JSON; non-objects and parse failures give null.
     */
    private static JsonObject object(JsonElement element) {
        try {
            if (element != null && element.isJsonPrimitive()
                    && element.getAsJsonPrimitive().isString()) {
                element = JsonParser.parseString(element.getAsString());
            }
            return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    private static String value(JsonObject action, String... names) {
        for (String name : names) {
            String value = ClawPushMessages.value(action, name).trim();
            if (!value.isEmpty()) return value;
        }
        return "";
    }

    /**
     * Numbers below 100,000,000,000 are taken as seconds (1000 becomes 1,000,000 ms). Other text
     * is tried as an ISO-8601 instant, and non-positive or unparsable values give 0.
     */
    private static long time(String value) {
        try {
            long timestamp = Long.parseLong(value);
            if (timestamp <= 0) return 0;
            return timestamp < 100_000_000_000L
                    ? Math.multiplyExact(timestamp, 1_000L) : timestamp;
        } catch (RuntimeException ignored) {
            try { return Math.max(0, Instant.parse(value).toEpochMilli()); }
            catch (RuntimeException fallback) { return 0; }
        }
    }
}
