/*
 * Formatting helpers for ClawApiLogger. pretty reformats JSON found inside a log line, and
 * parseJson is the strict parser that both classes use. chunks cuts text into pieces whose UTF-8
 * size stays within a byte limit, preferring to end each piece just after a newline.
 */
package com.selviro.claw.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.Strictness;

import java.util.ArrayList;
import java.util.List;

final class ClawApiLogFormat {
    private static final Gson PRETTY = new GsonBuilder().setStrictness(Strictness.STRICT).setPrettyPrinting().disableHtmlEscaping().create();

    private ClawApiLogFormat() {
    }

    static String pretty(String message) {
        // The JSON candidate starts at whichever of '{' or '[' comes first; the text before it is
        // kept as a prefix.
        int objectStart = message.indexOf('{');
        int arrayStart = message.indexOf('[');
        if (objectStart < 0) {
            objectStart = arrayStart;
        } else if (arrayStart >= 0) {
            objectStart = Math.min(objectStart, arrayStart);
        }

        if (objectStart >= 0) {
            try {
                JsonElement json = parseJson(message.substring(objectStart));
                if (json.isJsonObject() || json.isJsonArray()) {
                    return message.substring(0, objectStart) + "\n" + PRETTY.toJson(json);
                }
            } catch (RuntimeException ignored) {
                // Not valid JSON: emit the text unchanged.
            }
        }
        return message;
    }

    static JsonElement parseJson(String text) {
        return PRETTY.fromJson(text, JsonElement.class);
    }

    static List<String> chunks(String text, int maximumBytes) {
        if (maximumBytes < 4) throw new IllegalArgumentException("UTF-8 limit must fit a code point");
        List<String> out = new ArrayList<>();
        for (int start = 0; start < text.length(); ) {
            int cursor = start, bytes = 0, preferredEnd = -1;
            while (cursor < text.length()) {
                int point = text.codePointAt(cursor);
                // UTF-8 length of the code point. A surrogate pair counts as one 4-byte point but
                // advances two chars.
                int encodedBytes = point <= 0x7F ? 1 : point <= 0x7FF ? 2 : point <= 0xFFFF ? 3 : 4;
                if (bytes + encodedBytes > maximumBytes) break;
                bytes += encodedBytes;
                cursor += Character.charCount(point);
                if (point == '\n') preferredEnd = cursor;
            }
            // Cut after the last newline in the window unless the text ends here or no newline was
            // seen; then cut at the byte limit. With a limit of 5, "ab\ncdef" gives "ab\n" and
            // then "cdef".
            if (cursor >= text.length() || preferredEnd <= start) preferredEnd = cursor;
            out.add(text.substring(start, preferredEnd));
            start = preferredEnd;
        }
        // Empty input still yields one empty chunk, so callers print one line.
        if (out.isEmpty()) out.add("");
        return out;
    }
}
