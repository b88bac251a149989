/*
 * Extracts memory, schedule and timer cards from JSON response text by walking the tree
 * recursively. `parse` collects a card from any object that describes one, while `parseCreated`
 * keeps only cards from objects whose own or inherited action means creation and whose status,
 * success flag or code signals success. Both walks skip failed objects together with everything
 * below them, reparse strings that look like JSON, and stop below depth 8 or once 10 cards exist.
 * Cards are keyed by `key()` in a `LinkedHashMap`, so a later card with the same key replaces the
 * earlier one but keeps its first position. Both walks share the card builder and the lookup
 * helper.
 */
package com.selviro.claw.elait;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selviro.claw.business.ClawVoiceSkillCard;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class ElaitVoiceSkillParser {

    /**
     * Only these fields are descended into; any other field of an object is never visited. Their
     * order fixes the visit order and therefore the order of the returned cards.
     */
    private static final String[] CONTAINERS = {
            "ext", "data", "result", "payload",
            "task", "tasks",
            "memory", "memories",
            "card", "cards", "card_data",
            "items", "list",
            "action_results", "actionResults"
    };

    static List<ClawVoiceSkillCard> parse(String text) {
        Map<String, ClawVoiceSkillCard> cards = new LinkedHashMap<>();
        // Null input or input longer than 524288 characters returns an empty list without parsing.
        if (text == null || text.length() > 524288) {
            return new ArrayList<>();
        }
        try {
            // Parsing, or a later cast such as getAsJsonObject, can throw; the catch keeps the
            // cards gathered before the exception.
            visit(JsonParser.parseString(text), cards, 0, null);
        } catch (RuntimeException ignored) {
            // Malformed payloads yield whatever cards were collected so far.
        }
        return new ArrayList<>(cards.values());
    }

    static List<ClawVoiceSkillCard> parseCreated(String text) {
        Map<String, ClawVoiceSkillCard> cards = new LinkedHashMap<>();
        if (text == null || text.length() > 524288) {
            return new ArrayList<>();
        }
        try {
            // The root starts with no create intent and no inherited success, so a create action
            // must appear somewhere on the path.
            visitCreated(JsonParser.parseString(text), cards, 0, false, false, null);
        } catch (RuntimeException ignored) {
            // Malformed payloads yield whatever cards were collected so far.
        }
        return new ArrayList<>(cards.values());
    }

    private static void visitCreated(JsonElement element,
                                     Map<String, ClawVoiceSkillCard> cards,
                                     int depth,
                                     boolean createIntent,
                                     boolean createOutcome,
                                     String inheritedKind) {
        // The card limit is checked on entry and each object adds at most one card, so the result
        // never exceeds 10 cards.
        if (element == null || element.isJsonNull()
                || depth > 8
                || cards.size() >= 10) {
            return;
        }
        if (element.isJsonPrimitive()) {
            if (element.getAsJsonPrimitive().isString()) {
                String embedded = element.getAsString().trim();
                // A JSON document embedded in a string costs one extra depth level, like any other
                // nesting.
                if (embedded.startsWith("{") || embedded.startsWith("[")) {
                    try {
                        visitCreated(JsonParser.parseString(embedded), cards, depth + 1,
                                createIntent, createOutcome, inheritedKind);
                    } catch (RuntimeException ignored) {
                        // Invalid nested JSON is simply not a created skill.
                    }
                }
            }
            return;
        }
        if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                visitCreated(item, cards, depth + 1, createIntent, createOutcome, inheritedKind);
            }
            return;
        }

        // Null, primitives and arrays were handled above, so the element must be an object here.
        JsonObject object = element.getAsJsonObject();
        // A failed object is skipped together with its containers, so nothing beneath it is
        // collected.
        if (failed(object)) {
            return;
        }

        // Dots and dashes become underscores, so "task.created" matches TASK_CREATED and
        // "create-task" matches CREATE_TASK. A non-empty action outside the list, such as
        // "UPDATE", clears an inherited create intent for this object and its children.
        String action = text(object, "action", "operation", "event", "event_type")
                .toUpperCase(Locale.ROOT).replace('.', '_').replace('-', '_');
        // Without an action of its own, the object keeps the parent's create intent.
        if (!action.isEmpty()) {
            switch (action) {
                case "TIMER_CREATED":
                case "MEMORY_CREATE":
                case "TIMER_CREATE":
                case "CREATE_SCHEDULE":
                case "CREATE_MEMORY":
                case "CREATE_REMINDER":
                case "TASK_CREATED":
                case "SCHEDULE_CREATE":
                case "CREATE_TIMER":
                case "MEMORY_CREATED":
                case "SCHEDULE_CREATED":
                case "CREATE_TASK":
                case "CREATED":
                case "CREATE":
                case "TASK_CREATE":
                    createIntent = true;
                    break;
                default:
                    createIntent = false;
                    break;
            }
        }

        String status = text(object, "status", "state").toUpperCase(Locale.ROOT);
        boolean success = status.equals("SUCCESS") || status.equals("SUCCEEDED")
                || status.equals("COMPLETED") || status.equals("CREATED")
                || status.equals("OK");
        // The parent's outcome is inherited only when the object lacks an action or a status. For
        // example, a child with status "PENDING" and no action inherits, but one with action
        // CREATE_TASK and status "PENDING" does not.
        if (!success && (action.isEmpty() || status.isEmpty())) {
            success = createOutcome;
        }
        // A success value explicitly carried by this object always wins.
        if ("true".equals(text(object, "success"))) {
            success = true;
        }
        String numericCode = text(object, "code");
        // The code is compared as text, so only exactly "0" or "200" count; codes of 400 and above
        // were already rejected by failed.
        if (numericCode.equals("0") || numericCode.equals("200")) {
            success = true;
        }

        // An ENABLED status counts only under an inherited kind.
        if (createIntent && (success
                || (inheritedKind != null && status.equals("ENABLED")))) {
            ClawVoiceSkillCard card = card(object, inheritedKind);
            // Without success, only schedules survive the ENABLED path: an inherited TIMER card
            // with status ENABLED is dropped, while a SCHEDULE card is kept.
            if (card != null && (success || card.kind == ClawVoiceSkillCard.Kind.SCHEDULE)) {
                cards.put(card.key(), card);
            }
        }

        // Children receive this object's computed success as their inherited outcome, along with
        // its possibly updated create intent. Only the card_data field of a response.card.data
        // object takes its kind from card_type; every other field passes on the inherited kind.
        boolean nestedCard = "response.card.data".equals(text(object, "type"));
        for (String field : CONTAINERS) {
            if (object.has(field)) {
                String nestedKind = nestedCard && "card_data".equals(field)
                        ? text(object, "card_type") : inheritedKind;
                visitCreated(object.get(field), cards, depth + 1,
                        createIntent, success, nestedKind);
            }
        }
    }

    /**
     * Collects a card from every non-failed object that forms one, with no action or status
     * requirement, using the same limits and recursion as visitCreated.
     */
    private static void visit(JsonElement element,
                              Map<String, ClawVoiceSkillCard> cards,
                              int depth,
                              String inheritedKind) {
        if (element == null || element.isJsonNull() || depth > 8
                || cards.size() >= 10) {
            return;
        }
        if (element.isJsonPrimitive()) {
            if (element.getAsJsonPrimitive().isString()) {
                String embedded = element.getAsString().trim();
                if (embedded.startsWith("{") || embedded.startsWith("[")) {
                    try {
                        visit(JsonParser.parseString(embedded), cards, depth + 1, inheritedKind);
                    } catch (RuntimeException ignored) {
                        // Text that is not valid JSON is ignored.
                    }
                }
            }
            return;
        }
        if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                visit(item, cards, depth + 1, inheritedKind);
            }
            return;
        }

        JsonObject object = element.getAsJsonObject();
        if (failed(object)) {
            return;
        }
        ClawVoiceSkillCard card = card(object, inheritedKind);
        if (card != null) {
            cards.put(card.key(), card);
        }
        boolean nestedCard = "response.card.data".equals(text(object, "type"));
        for (String field : CONTAINERS) {
            if (object.has(field)) {
                String nestedKind = nestedCard && "card_data".equals(field)
                        ? text(object, "card_type") : inheritedKind;
                visit(object.get(field), cards, depth + 1, nestedKind);
            }
        }
    }

    /**
     * An object is failed when its status or state names a failure, when its success value reads
     * "false" (a JSON false or the string), or when its numeric code is 400 or higher. Because
     * text returns the first non-empty field, errorCode is read only when code is absent or empty.
     * For example, "404" fails, while "E42" is not a failure.
     */
    private static boolean failed(JsonObject object) {
        String status = text(object, "status", "state").toUpperCase(Locale.ROOT);
        if (status.equals("FAILED") || status.equals("ERROR") || status.equals("DELETED")
                || status.equals("NEEDS_INPUT") || status.equals("ACTION_FAILED")) {
            return true;
        }
        if (object.has("success") && object.get("success").isJsonPrimitive()
                && "false".equals(object.get("success").getAsString())) {
            return true;
        }
        String code = text(object, "code", "errorCode");
        try {
            return !code.isEmpty() && Integer.parseInt(code) >= 400;
        } catch (NumberFormatException ignored) {
            return false;
        }
    }

    /**
     * Tries the memory shape first and then the task shape, returning null when neither yields a
     * complete card.
     */
    private static ClawVoiceSkillCard card(JsonObject object, String inheritedKind) {
        String memoryId = text(object, "memoryId", "memory_id");
        String taskId = text(object, "taskId", "task_id");
        String title = text(object, "title", "name");
        String content = text(object, "content", "description", "note");
        String category = text(object, "categoryCustomLabel", "category_custom_label",
                "categoryLabel", "category_label", "categoryCode", "category_code", "category");
        String taskType = text(object, "taskType", "task_type");
        // A taskType on the object itself takes precedence over the inherited kind.
        String declaredType = taskType.isEmpty() && inheritedKind != null
                ? inheritedKind : taskType;
        String type = declaredType.toUpperCase(Locale.ROOT);

        // The generic id stands in for a memory id only under an inherited MEMORY or MEMORY_CARD
        // kind.
        if (inheritedKind != null && memoryId.isEmpty()
                && (type.equals("MEMORY") || type.equals("MEMORY_CARD"))) {
            memoryId = text(object, "id");
        }
        // A memory needs an id plus a title or content; a memory id with neither falls through to
        // the task checks below.
        if (!memoryId.isEmpty() && (!content.isEmpty() || !title.isEmpty())) {
            // With an inherited kind the date may also come from "time".
            String time = inheritedKind != null
                    ? text(object, "date", "eventDate", "event_date", "time")
                    : text(object, "date", "eventDate", "event_date");
            return new ClawVoiceSkillCard(ClawVoiceSkillCard.Kind.MEMORY, memoryId, title,
                    content, category, time, "", "", 0, "", null);
        }
        // Schedules and timers require a title.
        if (title.isEmpty()) {
            return null;
        }

        ClawVoiceSkillCard.Kind kind;
        // Only these five type names map to a kind; any other type yields no card.
        if (type.equals("SCHEDULE")) kind = ClawVoiceSkillCard.Kind.SCHEDULE;
        else if (type.equals("PERIODIC_REMINDER") || type.equals("TIMER")
                || type.equals("COUNTDOWN")) kind = ClawVoiceSkillCard.Kind.TIMER;
        else return null;

        // A generic id is only accepted when a kind is inherited from the envelope.
        String identifier = taskId.isEmpty() && inheritedKind != null
                ? text(object, "id") : taskId;
        if (identifier.isEmpty()) {
            return null;
        }

        // Rule fields come from triggerRule, then from trigger_rule. Under an inherited kind they
        // otherwise come from the object itself; without one, an empty object leaves every rule
        // field blank.
        JsonObject rule = object;
        if (object.has("triggerRule") && object.get("triggerRule").isJsonObject()) {
            rule = object.getAsJsonObject("triggerRule");
        } else if (object.has("trigger_rule") && object.get("trigger_rule").isJsonObject()) {
            rule = object.getAsJsonObject("trigger_rule");
        } else if (inheritedKind == null) {
            rule = new JsonObject();
        }

        String enabledText = text(object, "enabled");
        Boolean enabled = null;
        // Anything other than exactly "true" or "false" leaves enabled null, meaning unknown.
        if (enabledText.equals("true") || enabledText.equals("false")) {
            enabled = Boolean.valueOf(enabledText);
        }
        if (inheritedKind != null && kind == ClawVoiceSkillCard.Kind.TIMER && enabled == null) {
            String status = text(object, "status");
            if ("enabled".equalsIgnoreCase(status)) enabled = true;
            if ("disabled".equalsIgnoreCase(status)) enabled = false;
        }
        int interval = 0;
        // A missing or non-numeric interval stays 0.
        try { interval = Integer.parseInt(text(rule, "intervalValue", "interval_value")); }
        catch (NumberFormatException ignored) {}
        // Schedules with an inherited kind fall back to the object's "time".
        String startTime = text(rule, "startAt", "start_at");
        if (inheritedKind != null && kind == ClawVoiceSkillCard.Kind.SCHEDULE && startTime.isEmpty()) {
            startTime = text(object, "time");
        }

        return new ClawVoiceSkillCard(kind, identifier, title, content, category,
                startTime,
                text(rule, "endAt", "end_at"), text(object, "timezone"), interval,
                text(rule, "intervalUnit", "interval_unit"), enabled);
    }

    /**
     * Returns the first non-empty primitive among the names as a string, so numbers and booleans
     * are rendered as text. Objects, arrays and empty strings are skipped, and an empty string
     * means none matched.
     */
    private static String text(JsonObject object, String... names) {
        for (String name : names) {
            JsonElement value = object.get(name);
            if (value != null && value.isJsonPrimitive()) {
                String text = value.getAsString();
                if (!text.isEmpty()) return text;
            }
        }
        return "";
    }
}
