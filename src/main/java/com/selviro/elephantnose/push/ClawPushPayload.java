/*
 * Thin delegate that sends payload parsing and key lookup for this package to ClawPushMessages, so
 * all push classes share the same rules.
 */
package com.selviro.elephantnose.push;

import com.google.gson.JsonObject;
import com.selviro.claw.push.ClawPushMessages;

public final class ClawPushPayload {
    private ClawPushPayload() {
    }

    public static JsonObject parse(String raw) {
        return ClawPushMessages.parse(raw);
    }

    public static String value(JsonObject payload, String key) {
        return ClawPushMessages.value(payload, key);
    }
}
