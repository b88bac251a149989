/*
 * Parses a JSON response for one memory into an immutable record of id, title and content. parse
 * unwraps up to three nested "data" or "memory" objects. Before each unwrap and once more at the
 * end, validate rejects failure flags, error codes and deleted markers. text then reads each field
 * from the first of several alternative keys that holds a primitive. A record is built only when
 * the id equals the requested one and a title or content is present.
 */
package com.selviro.claw.home;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class ClawHomeMemoryDetail {
    public final String id;
    public final String title;
    public final String content;

    private ClawHomeMemoryDetail(String id, String title, String content) {
        this.id = id;
        this.title = title;
        this.content = content;
    }

    public static ClawHomeMemoryDetail parse(String raw, String expectedId) {
        JsonObject source = JsonParser.parseString(raw).getAsJsonObject();
        // Unwrap up to three {data} / {memory} envelopes, validating each level.
        for (int depth = 0; depth < 3; depth++) {
            // Each envelope level is checked before stepping inward, so an error flag on an outer
            // wrapper fails the parse even if the inner object looks fine.
            validate(source);
            if (source.has("data") && source.get("data").isJsonObject()) {
                source = source.getAsJsonObject("data");
                continue;
            }
            if (source.has("memory") && source.get("memory").isJsonObject()) {
                source = source.getAsJsonObject("memory");
                continue;
            }
            break;
        }
        // Runs again because the loop can end right after its third unwrap without having checked
        // the innermost object.
        validate(source);
        // The response must name the requested memory and carry a title or content.
        String memoryId = text(source, "memoryId", "memory_id", "id");
        String title = text(source, "title", "name");
        String content = text(source, "content", "description", "note");
        // A null or empty expected id always fails, so a caller cannot accept whatever memory the
        // server happens to return.
        if (expectedId == null || expectedId.isEmpty() || !expectedId.equals(memoryId)
                || (title.isEmpty() && content.isEmpty())) {
            throw new IllegalArgumentException("Memory response did not identify readable target content");
        }
        // A missing title falls back to the same text that ClawHomeMessage.defaultTitle gives the
        // MEMORY kind.
        return new ClawHomeMemoryDetail(memoryId, title.isEmpty() ? "记忆碎片" : title, content);
    }

    private static void validate(JsonObject source) {
        if (source.has("success") && !source.get("success").getAsBoolean()) {
            throw new IllegalArgumentException("Memory request failed");
        }
        for (String key : new String[]{"errorCode", "code"}) {
            if (source.has(key)) {
                int value = source.get(key).getAsInt();
                // Both 0 and 200 count as success, so {"code":200} passes and {"code":500} throws.
                if (value != 0 && value != 200) {
                    throw new IllegalArgumentException("Memory request failed");
                }
            }
        }
        if (source.has("deleted") && source.get("deleted").getAsBoolean()) {
            throw new IllegalArgumentException("Memory was deleted");
        }
    }

    private static String text(JsonObject source, String... keys) {
        for (String key : keys) {
            // Objects, arrays and JSON null are skipped and the next key is tried; a number such
            // as 42 is returned as "42".
            if (source.has(key) && source.get(key).isJsonPrimitive()) {
                return source.get(key).getAsString();
            }
        }
        return "";
    }
}
