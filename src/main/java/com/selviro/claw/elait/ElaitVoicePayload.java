/*
 * Extracts string fields from voice-service payloads that may be JSON objects or bare text, and
 * returns an empty string rather than throwing on null, malformed or mismatched input. sessionId
 * tries several key spellings and then a nested session object, and sessionLog formats the result
 * for a log line.
 */
package com.selviro.claw.elait;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

final class ElaitVoicePayload {
    private ElaitVoicePayload() {
    }

    static String text(String json, String field) {
        if (json == null) {
            return "";
        }
        // Input that is not an object is treated as the plain value and returned untrimmed; e.g.
        // "abc" returns "abc".
        if (!json.trim().startsWith("{")) {
            return json;
        }
        try {
            JsonElement root = JsonParser.parseString(json);
            if (!root.isJsonObject()) {
                return "";
            }
            JsonElement value = root.getAsJsonObject().get(field);
            // Only string primitives count; a numeric id such as 42 returns "" rather than "42".
            if (value != null && value.isJsonPrimitive()
                    && value.getAsJsonPrimitive().isString()) {
                return value.getAsString();
            }
        } catch (RuntimeException ignored) {
        }
        return "";
    }

    static String responseId(String json) {
        return text(json, "response_id");
    }

    static String sessionId(String json) {
        if (json == null) {
            return "";
        }
        String trimmed = json.trim();
        if (!trimmed.startsWith("{")) {
            // Bare text is taken as the id unless it looks like a JSON array or spans several
            // lines.
            return trimmed.startsWith("[") || trimmed.contains("\n") ? "" : trimmed;
        }
        String id = text(trimmed, "session_id");
        if (id.isEmpty()) {
            id = text(trimmed, "sessionId");
        }
        // The last fallback reads id, then session_id, from a nested session object.
        if (id.isEmpty()) {
            try {
                JsonElement root = JsonParser.parseString(trimmed);
                JsonElement value = root.getAsJsonObject().get("session");
                if (value != null && value.isJsonObject()) {
                    id = text(value.toString(), "id");
                    if (id.isEmpty()) {
                        id = text(value.toString(), "session_id");
                    }
                }
            } catch (RuntimeException ignored) {
            }
        }
        return id;
    }

    static String sessionLog(String json, String requestedUserId) {
        String sessionId = sessionId(json);
        return "sessionId=" + (sessionId.isEmpty() ? "[missing]" : sessionId)
                + " requestedUserId="
                + (requestedUserId == null || requestedUserId.isEmpty()
                ? "[missing]" : requestedUserId);
    }
}
