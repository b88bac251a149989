/*
 * Recognises pushed schedule notifications that carry only a title and a fixed-format body, with
 * no structured action data. isPlainExtras rejects extras JSON holding any action-identifying key,
 * and it also checks nested extras containers. parse matches the body against BODY and accepts the
 * title only if it is blank, equals the schedule name or is a generic reminder title.
 * recentOccurrence builds on parse: it turns the parsed clock time into its latest occurrence at
 * or before now, and returns it only when that falls within the last two minutes.
 */
package com.selviro.claw.reminder;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plain schedule notification without structured extras.
 * Body is ``您的日程「NAME」将于 TIME 开始``, optionally with a suffixed
 * note; the title must be empty, NAME or one of the generic reminder titles.
 */
public final class ClawPlainScheduleNotification {

    /**
     * Group 1 is the name (1–500 characters, no line breaks), group 2 the time text, matched
     * lazily between whitespace, and group 3 the optional note after a full-width or ASCII comma
     * and colon; the final period is optional.
     */
    private static final Pattern BODY = Pattern.compile(
            "^您的日程「([^\\r\\n]{1,500})」将于\\s+([^\\r\\n]{1,64}?)\\s+开始(?:[，,]\\s*备注[：:]\\s*([\\s\\S]{0,2000}))?[。.]?$");
    /**
     * Used with find(), so the time text only has to contain an H:MM or H:MM:SS token bounded by
     * whitespace or the ends; "9:65" fails because minutes must start with 0–5.
     */
    private static final Pattern CLOCK =
            Pattern.compile("(?:^|\\s)(?:[01]?\\d|2[0-3]):[0-5]\\d(?::[0-5]\\d)?(?:$|\\s)");
    /**
     * Used with matches(), so only a bare clock such as "9:05" or "21:30:15" yields an occurrence;
     * time text with extra words parses but gives 0.
     */
    private static final Pattern TIME_ONLY =
            Pattern.compile("([01]?\\d|2[0-3]):([0-5]\\d)(?::([0-5]\\d))?");

    public final String name;
    public final String note;
    /**
     * Trimmed group 2 text, read only by recentOccurrence.
     */
    private final String plannedTime;

    private ClawPlainScheduleNotification(String name, String note, String plannedTime) {
        this.name = name;
        this.note = note;
        this.plannedTime = plannedTime;
    }

    public static boolean isPlainExtras(String extras) {
        if (extras == null || extras.trim().isEmpty()) return true;
        // Oversized extras are rejected before JSON parsing.
        if (extras.length() > 32_768) return false;
        try {
            JsonElement element = JsonParser.parseString(extras);
            return isPlainObject(element, 0);
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static boolean isPlainObject(JsonElement value, int depth) {
        // Depths 0 to 4 are allowed, so at most five nested levels; a top-level array or scalar is
        // not plain.
        if (depth > 4 || !value.isJsonObject()) return false;
        JsonObject object = value.getAsJsonObject();
        for (String key : new String[]{"claw_action", "action", "module", "biz", "business",
                "plugin", "biz_type", "event_type", "task_type", "taskType", "task_data"}) {
            JsonElement child = object.get(key);
            if (child == null || child.isJsonNull()) continue;
            // A key holding a blank string counts as absent; any other value, including a number
            // or object, marks the extras as not plain.
            if (child.isJsonPrimitive() && child.getAsString().trim().isEmpty()) continue;
            return false;
        }
        for (String key : new String[]{"n_extras", "extras", "custom", "payload"}) {
            JsonElement child = object.get(key);
            if (child == null || child.isJsonNull()) continue;
            // Containers sent as JSON-encoded strings are parsed; a parse failure throws and
            // isPlainExtras returns false.
            if (child.isJsonPrimitive()) child = JsonParser.parseString(child.getAsString());
            if (!isPlainObject(child, depth + 1)) return false;
        }
        return true;
    }

    public static ClawPlainScheduleNotification parse(String title, String content) {
        if (content == null || content.length() > 4096) return null;
        Matcher body = BODY.matcher(content.trim());
        if (!body.matches() || !CLOCK.matcher(body.group(2).trim()).find()) return null;
        String name = body.group(1).trim();
        String normalizedTitle = title == null ? "" : title.trim();
        if (name.isEmpty() || !(normalizedTitle.isEmpty()
                || normalizedTitle.equals(name) || normalizedTitle.equals("日程提醒")
                || normalizedTitle.equals("每日日程提醒") || normalizedTitle.equals("Schedule reminder")
                || normalizedTitle.equals("Daily schedule reminder"))) return null;
        String note = body.group(3) == null ? "" : body.group(3).trim();
        return new ClawPlainScheduleNotification(name, note, body.group(2).trim());
    }

    static long recentOccurrence(String title, String content, long now, ZoneId zone) {
        ClawPlainScheduleNotification parsed = parse(title, content);
        if (parsed == null) return 0;
        Matcher time = TIME_ONLY.matcher(parsed.plannedTime);
        if (!time.matches()) return 0;
        LocalTime value = LocalTime.of(
                Integer.parseInt(time.group(1)), Integer.parseInt(time.group(2)),
                time.group(3) == null ? 0 : Integer.parseInt(time.group(3)));
        ZonedDateTime current = Instant.ofEpochMilli(now).atZone(zone);
        ZonedDateTime occurrence = current.toLocalDate().atTime(value).atZone(zone);
        // Example: at 10:00:30 a "10:00" time gives today 10:00, 30 s ago, which is returned;
        // "10:01" is later than now, so yesterday 10:01 is used, and that is far outside the
        // window.
        if (occurrence.isAfter(current)) occurrence = occurrence.minusDays(1);
        long millis = occurrence.toInstant().toEpochMilli();
        // Accepts only occurrences 0 to 119,999 ms before now; anything else yields 0, meaning no
        // occurrence.
        return millis <= now && now - millis < 120_000L ? millis : 0;
    }
}
