/*
 * Turns a raw click string into a push click record. The string may be raw JSON, URL-encoded JSON,
 * or a URI whose query has a payload parameter, and each form is reduced to one JSON candidate.
 * That candidate must pass ClawPushPayload.parse before a record is built. The record keeps the
 * business object as text, plus the envelope's msg_id and rom_type, which PushEntryActivity uses
 * to open the target and report the click.
 */
package com.selviro.elephantnose.push;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selviro.claw.push.ClawPushDiagnostics;

import java.net.URI;
import java.net.URLDecoder;

public final class ClawPushIntent {
    public final String payload;
    public final String messageId;
    public final int channel;

    private ClawPushIntent(JsonObject envelope, JsonObject business) {
        payload = business.toString();
        messageId = ClawPushPayload.value(envelope, "msg_id");
        int parsed = -1;
        try {
            parsed = Integer.parseInt(ClawPushPayload.value(envelope, "rom_type"));
        } catch (NumberFormatException ignored) {
        }
        // A rom_type that is non-numeric or outside 0..127 becomes -1. For example, "300" gives
        // -1, so the later byte cast stays in range and -1 marks that no channel is usable.
        channel = parsed >= 0 && parsed <= 127 ? parsed : -1;
    }

    public static ClawPushIntent parse(String raw) {
        // Inputs longer than 32768 characters are dropped before any decoding.
        if (raw == null || raw.length() > 32 * 1024) {
            return null;
        }
        try {
            String candidate = raw;
            if (!candidate.trim().startsWith("{")) {
                candidate = URLDecoder.decode(raw, "UTF-8");
                if (!candidate.trim().startsWith("{")) {
                    // The query is taken from the undecoded string, so an encoded ampersand inside
                    // the payload value stays inside its pair when split on "&".
                    String query = new URI(raw).getRawQuery();
                    if (query == null) {
                        return null;
                    }
                    candidate = null;
                    for (String pair : query.split("&")) {
                        String[] parts = pair.split("=", 2);
                        if (parts.length == 2 && "payload".equals(
                                URLDecoder.decode(parts[0], "UTF-8"))) {
                            candidate = URLDecoder.decode(parts[1], "UTF-8");
                            break;
                        }
                    }
                    if (candidate == null) {
                        return null;
                    }
                }
            }
            ClawPushDiagnostics.logJson("intent.decoded_json", candidate);
            JsonObject business = ClawPushPayload.parse(candidate);
            if (business == null) {
                return null;
            }
            // The candidate is parsed a second time with Gson to get the full envelope. Any
            // failure here or earlier is caught and returns null.
            return new ClawPushIntent(JsonParser.parseString(candidate).getAsJsonObject(), business);
        } catch (Exception ignored) {
            return null;
        }
    }
}
