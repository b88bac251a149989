/*
 * Parses an inventory response into ClawOperationStats. Missing, non-numeric, fractional or
 * negative memory, schedule and periodic reminder counts all throw. The skill count is lenient and
 * falls back to SKILL_UNKNOWN.
 */
package com.selviro.claw.home;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selviro.claw.data.response.ClawOperationStats;

public final class ClawOverviewParser {

    private ClawOverviewParser() {}

    public static ClawOperationStats parse(String body) {
        JsonObject root = JsonParser.parseString(body).getAsJsonObject();
        return new ClawOperationStats(
                count(root, "memoryCount"),
                count(root, "scheduleCount"),
                count(root, "periodicReminderCount"),
                optionalCount(root, "skillCount"),
                false);
    }

    /**
     * Example: {"memoryCount":-1} throws, and a missing field throws as well.
     */
    private static long count(JsonObject object, String field) {
        JsonElement value = object.get(field);
        if (value == null || !value.isJsonPrimitive()
                || !value.getAsJsonPrimitive().isNumber()) {
            throw new IllegalArgumentException("Missing inventory count");
        }
        long result = value.getAsBigDecimal().longValueExact();
        if (result < 0) {
            throw new IllegalArgumentException("Negative inventory");
        }
        return result;
    }

    // -1 marks a skill count that is absent or invalid
    private static long optionalCount(JsonObject object, String field) {
        JsonElement value = object.get(field);
        if (value == null || value.isJsonNull() || !value.isJsonPrimitive()
                || !value.getAsJsonPrimitive().isNumber()) {
            return ClawOperationStats.SKILL_UNKNOWN;
        }
        // A fractional value such as 1.5 still throws here and fails the whole parse.
        long result = value.getAsBigDecimal().longValueExact();
        // A negative value such as -3 becomes unknown instead of an error, unlike count.
        return result < 0 ? ClawOperationStats.SKILL_UNKNOWN : result;
    }
}
