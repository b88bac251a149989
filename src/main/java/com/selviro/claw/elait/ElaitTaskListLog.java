/*
 * Writes trace lines for task-list RPC calls that carry only a few checked fields. request,
 * success and failure each return at once when ClawApiLogger reports logging disabled, so no JSON
 * is parsed in that case. Payloads are parsed leniently, and only values that match a strict
 * pattern are echoed; anything else logs as "?".
 */
package com.selviro.claw.elait;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.selviro.claw.business.ClawBusinessException;
import com.selviro.claw.utils.ClawApiLogger;

final class ElaitTaskListLog {
    private ElaitTaskListLog() {
    }

    /**
     * Logs only task_type and the paging fields from the outgoing JSON; e.g. page_num "2" logs as
     * 2, while "abc" or a missing key logs as ?.
     */
    static void request(ClawApiLogger.Trace trace, String requestJson) {
        if (!ClawApiLogger.isEnabled()) {
            return;
        }
        JsonObject request = object(requestJson);
        trace.log("request"
                + " task_type=" + field(request, "task_type", "[A-Z][A-Z0-9_]{0,39}")
                + " page_num=" + number(request, "page_num")
                + " page_size=" + number(request, "page_size"));
    }

    static void success(ClawApiLogger.Trace trace, String responseJson, boolean cancelled) {
        if (!ClawApiLogger.isEnabled()) {
            return;
        }
        JsonObject response = object(responseJson);
        // Only the row count is logged, never the rows themselves; a missing or non-array list
        // gives "?".
        JsonElement list = response.get("list");
        String count = list != null && list.isJsonArray()
                ? Integer.toString(list.getAsJsonArray().size())
                : "?";
        trace.response("success", "page_num=" + number(response, "pageNum")
                + " rows=" + count
                + " total=" + number(response, "total"), cancelled);
    }

    static void failure(
            ClawApiLogger.Trace trace,
            Throwable throwable,
            boolean cancelled
    ) {
        if (!ClawApiLogger.isEnabled()) {
            return;
        }

        Throwable normalized = ElaitRpcFailure.normalize(throwable);
        // The type name comes from the throwable as received, but the error code is read from the
        // normalized form, so a wrapped business failure still logs its code.
        String detail = "error_type=" + throwable.getClass().getSimpleName();
        if (normalized instanceof ClawBusinessException) {
            detail += " error_code=" + ((ClawBusinessException) normalized).errorCode;
        }
        trace.response("failed", detail, cancelled);
    }

    /**
     * Returns an empty object for null, malformed or non-object JSON, so later lookups fall
     * through to "?" instead of throwing.
     */
    private static JsonObject object(String json) {
        if (json != null) {
            try {
                JsonElement parsed = JsonParser.parseString(json);
                if (parsed.isJsonObject()) {
                    return parsed.getAsJsonObject();
                }
            } catch (JsonParseException ignored) {
            }
        }
        return new JsonObject();
    }

    private static String number(JsonObject object, String name) {
        return field(object, name, "[0-9]{1,19}");
    }

    private static String field(JsonObject object, String name, String pattern) {
        JsonElement value = object.get(name);
        if (value != null && value.isJsonPrimitive()) {
            String text = value.getAsString();
            // The value must match the whole pattern; e.g. a number sent as 2.0 becomes "2.0",
            // fails the digits-only number pattern and logs as ?.
            if (text.matches(pattern)) {
                return text;
            }
        }
        return "?";
    }
}
