/*
 * Builds the stats RPC request and checks its response strictly. The response needs a boolean
 * "degraded". When that is false, the "cnt" values of all items must add up to "total", and only
 * CREATE items are tallied into memory, schedule or timer by bizType. Malformed input throws,
 * which the manager's source turns into an error reply.
 */
package com.selviro.claw.home;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selviro.claw.data.response.ClawOperationStats;

public final class ClawHomeStatsParser {

    private ClawHomeStatsParser() {}

    public static String request(String userId) {
        // A blank id throws. Because this runs inside fetch, the store reports it as a load
        // failure.
        if (userId == null || userId.trim().isEmpty()) {
            throw new IllegalArgumentException("User required");
        }
        JsonObject body = new JsonObject();
        body.addProperty("user_id", userId);
        body.addProperty("operation", "CREATE");
        body.addProperty("is_read", false);
        return body.toString();
    }

    public static ClawOperationStats parse(String body) {
        JsonObject root = JsonParser.parseString(body).getAsJsonObject();
        JsonElement degraded = root.get("degraded");
        if (degraded == null || !degraded.isJsonPrimitive()
                || !degraded.getAsJsonPrimitive().isBoolean()) {
            throw new IllegalArgumentException("Missing degradation status");
        }
        // Degraded replies skip the total and item checks and return zeros.
        if (degraded.getAsBoolean()) {
            return new ClawOperationStats(0, 0, 0, true);
        }

        long total = count(root.get("total"));
        if (!root.has("items") || !root.get("items").isJsonArray()) {
            throw new IllegalArgumentException("Missing statistics");
        }
        long itemTotal = 0;
        long memory = 0;
        long schedule = 0;
        long timer = 0;
        JsonArray items = root.getAsJsonArray("items");
        for (JsonElement item : items) {
            JsonObject object = item.getAsJsonObject();
            long count = count(object.get("cnt"));
            // Every item counts toward the total, whatever its operation or type. Example: total 7
            // with CREATE MEMORY 3 and DELETE MEMORY 4 gives itemTotal 7, which passes, and memory
            // 3. addExact throws ArithmeticException on overflow.
            itemTotal = Math.addExact(itemTotal, count);
            if (!"CREATE".equals(object.get("operation").getAsString())) {
                continue;
            }
            switch (object.get("bizType").getAsString()) {
                case "MEMORY":
                    memory = Math.addExact(memory, count);
                    break;
                case "SCHEDULE":
                    schedule = Math.addExact(schedule, count);
                    break;
                case "TIMER":
                    timer = Math.addExact(timer, count);
                    break;
                default:
                    break;
            }
        }
        // A mismatch means a partial item list, so nothing is returned.
        if (itemTotal != total) {
            throw new IllegalArgumentException("Incomplete operation statistics");
        }
        return new ClawOperationStats(memory, schedule, timer, false);
    }

    private static long count(JsonElement value) {
        if (value == null || !value.isJsonPrimitive()
                || !value.getAsJsonPrimitive().isNumber()) {
            throw new IllegalArgumentException("Invalid operation count");
        }
        // longValueExact throws for values such as 2.5 or values outside the long range.
        long result = value.getAsBigDecimal().longValueExact();
        if (result < 0) {
            throw new IllegalArgumentException("Negative operation count");
        }
        return result;
    }
}
