/*
 * Holds one to-do from a recording summary, built from a Gson JsonObject, and formats its times
 * for display. of copies string fields and sets the schedule link when relationType is SCHEDULE.
 * It then works out a repeat mode from several possible keys, an RRULE FREQ value, or wording in
 * the title and content. Every time helper goes through parseIso, which accepts numeric epoch
 * strings and several date-time patterns. When parsing fails, the display methods fall back to the
 * raw text and the millisecond getters return 0.
 */
package com.selviro.claw.ui.recording_summary;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 录音摘要中的单个待办。
 */
public final class ClawRecordingTodoItem {

    /**
     * Fields start as empty strings, and of only stores results of text, which returns an empty
     * string for absent or non-primitive keys.
     */
    public String todoId = "";
    public String title = "";
    public String content = "";
    public String startTime = "";
    public String endTime = "";
    public String categoryLabel = "";
    public String categoryCode = "";
    public String categoryColor = "";
    /** "once" / "daily" / "weekly" / "monthly" */
    public String repeatMode = "once";

    public String scheduledTaskId = "";
    /** 已关联日程（relationType 为 SCHEDULE） */
    public boolean scheduled;

    public static ClawRecordingTodoItem of(com.google.gson.JsonObject o) {
        ClawRecordingTodoItem t = new ClawRecordingTodoItem();
        t.todoId = text(o, "todoId");
        t.title = text(o, "title");
        t.content = text(o, "content");
        t.startTime = text(o, "startTime");
        t.endTime = text(o, "endTime");
        t.categoryLabel = text(o, "categoryLabel");
        t.categoryCode = text(o, "categoryCode");
        t.categoryColor = text(o, "categoryColor");
        t.repeatMode = parseRepeatMode(o);
        // Only SCHEDULE marks the item scheduled and keeps relationId as the linked task id; for
        // any other value scheduledTaskId stays empty.
        if ("SCHEDULE".equals(text(o, "relationType"))) {
            t.scheduled = true;
            t.scheduledTaskId = text(o, "relationId");
        }
        return t;
    }

    /**
     * 形如 {@code 10:00 – 11:00}。从 startTime/endTime 里取 HH:mm；
     * 解析失败则降级到原始字符串。
     */
    public String timeRange() {
        // hhmm returns an empty string on parse failure, which the next checks tell apart from an
        // empty source field.
        String from = hhmm(startTime);
        String to = hhmm(endTime);
        // If start text "morning" cannot be parsed and the end is empty, from becomes "morning"
        // and the method returns just that.
        if (to.isEmpty() && !endTime.isEmpty()) {
            to = endTime;
        }
        if (from.isEmpty() && !startTime.isEmpty()) {
            from = startTime;
        }
        if (!from.isEmpty() && !to.isEmpty()) {
            return from + " – " + to;
        }
        if (!to.isEmpty()) {
            return to;
        }
        return from;
    }

    /**
     * 形如 {@code 周四 2026年4月16日}（中文）/ {@code Wed, Apr 15, 2026}（其他语言）。
     * 取 endTime（优先）或 startTime 的本地日期；都为空返回空串，解析失败则返回原始字符串。
     */
    public String dateLabel() {
        String src = !endTime.isEmpty() ? endTime : startTime;
        if (src.isEmpty()) {
            return "";
        }
        // Only the chosen field is parsed; an unparseable endTime does not fall back to startTime.
        Date d = parseIso(src);
        if (d == null) {
            return src;
        }
        Locale locale = Locale.getDefault();
        // Only the language is compared, so a Chinese locale from any region gets the Chinese
        // pattern.
        String pattern = Locale.CHINESE.getLanguage().equals(locale.getLanguage())
                ? "E yyyy年M月d日"
                : "EEE, MMM d, yyyy";
        return new SimpleDateFormat(pattern, locale).format(d);
    }

    private static String hhmm(String iso) {
        Date d = parseIso(iso);
        if (d == null) {
            return "";
        }
        // HH gives 24-hour time in the default time zone, the same zone used to parse patterns
        // that carry no offset.
        return new SimpleDateFormat("HH:mm", Locale.US).format(d);
    }

    /** 结束时间（缺失时取开始时间）的毫秒戳；无法解析返回 0。 */
    public long endAtMillis() {
        // A set but unparseable endTime gives 0 here; startTime is used only when endTime is
        // empty.
        String src = !endTime.isEmpty() ? endTime : startTime;
        Date d = parseIso(src);
        return d == null ? 0L : d.getTime();
    }

    /** 开始时间的毫秒戳；缺失或无法解析返回 0。 */
    public long startAtMillis() {
        Date d = parseIso(startTime);
        return d == null ? 0L : d.getTime();
    }

    /**
     * Tried in order, and SimpleDateFormat.parse accepts a pattern that matches only a prefix of
     * the text. The offset patterns must therefore come before the plain ones, or the offset would
     * be ignored; "yyyy-MM-dd" last catches any string starting with a date.
     */
    private static final String[] ISO_PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd HH:mm",
            "yyyy-MM-dd"
    };

    private static Date parseIso(String iso) {
        if (iso == null || iso.isEmpty()) {
            return null;
        }
        // Nine or more digits count as an epoch value: more than 10 digits means milliseconds,
        // otherwise seconds. "123456789" has 9 digits and becomes 123456789000 ms.
        if (iso.matches("\\d{9,}")) {
            try {
                // Digit strings too large for a long throw here and fall through to the text
                // patterns.
                long ts = Long.parseLong(iso);
                return new Date(iso.length() > 10 ? ts : ts * 1000L);
            } catch (NumberFormatException ignore) {
                // 继续按文本格式解析
            }
        }
        for (String pattern : ISO_PATTERNS) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(iso);
            } catch (ParseException ignore) {
                // 试下一个
            }
        }
        return null;
    }

    private static String parseRepeatMode(com.google.gson.JsonObject o) {
        // The first non-empty key in this order wins, so repeatType takes precedence over
        // repeatMode when both are present.
        String raw = firstText(o, "repeatType", "repeat_type", "frequency", "recurrence",
                "repeat", "repeatMode", "repeat_mode", "rrule", "rule", "triggerRule");
        // When triggerRule is a nested object, text returns an empty string for it, so the
        // object's own keys are searched instead.
        if (raw.isEmpty() && o.has("triggerRule") && o.get("triggerRule").isJsonObject()) {
            raw = firstText(o.getAsJsonObject("triggerRule"), "repeatType", "repeat_type",
                    "frequency", "rrule", "rule");
        }
        // "FREQ=WEEKLY;BYDAY=MO" yields "WEEKLY", which lowercases to a string containing "week".
        // Text without FREQ= is matched as it is.
        String freq = rruleFreq(raw);
        String parsed = repeatModeFromText(!freq.isEmpty() ? freq : raw);
        if (parsed != null) {
            return parsed;
        }

        // 只有自然语言明确出现“每天/每周/每月”才升级；具体日期不猜重复。
        parsed = repeatModeFromText(text(o, "title") + " " + text(o, "content"));
        return parsed != null ? parsed : "once";
    }

    private static String rruleFreq(String raw) {
        // Upper-casing lets a lowercase "freq=" match too.
        String r = raw == null ? "" : raw.trim().toUpperCase(Locale.US);
        int idx = r.indexOf("FREQ=");
        if (idx < 0) {
            return "";
        }
        r = r.substring(idx + "FREQ=".length());
        int end = r.indexOf(';');
        return end >= 0 ? r.substring(0, end) : r;
    }

    private static String repeatModeFromText(String raw) {
        if (raw == null || raw.trim().isEmpty()) {
            return null;
        }
        String r = raw.trim().toLowerCase(Locale.US);
        // The checks run daily, then weekly, then monthly, so text such as "daily and weekly" maps
        // to daily. English words are matched on the lowercased copy and Chinese words on the raw
        // text.
        if (r.contains("daily") || r.contains("everyday") || r.contains("every day")
                || raw.contains("每天") || raw.contains("每日") || raw.contains("天天")) {
            return "daily";
        }
        // Any text containing "week", including "weekdays", counts as weekly.
        if (r.contains("week") || r.contains("every mon") || r.contains("every tue")
                || r.contains("every wed") || r.contains("every thu")
                || r.contains("every fri") || r.contains("every sat")
                || r.contains("every sun") || raw.contains("每周") || raw.contains("每星期")
                || raw.contains("每逢周") || raw.contains("每礼拜")) {
            return "weekly";
        }
        if (r.contains("month") || raw.contains("每月") || raw.contains("每个月")) {
            return "monthly";
        }
        return null;
    }

    private static String firstText(com.google.gson.JsonObject o, String... keys) {
        for (String key : keys) {
            String v = text(o, key);
            if (!v.isEmpty()) {
                return v;
            }
        }
        return "";
    }

    /**
     * Returns an empty string for a missing key, a JSON null, an array or an object; numbers and
     * booleans come back as their string form.
     */
    private static String text(com.google.gson.JsonObject o, String key) {
        com.google.gson.JsonElement e = o.get(key);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
    }
}
