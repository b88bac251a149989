/*
 * Produces a log-safe copy of a JSON text. json parses the body, gathers secret strings from the
 * caller and from primitive values under sensitive keys, then rebuilds the tree. In the rebuilt
 * tree, sensitive keys get a placeholder that records the value's length, and every key and every
 * other string value has each gathered secret replaced. Any failure while parsing or processing
 * returns a fixed message instead of the body.
 */
package com.selviro.claw.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Redacts sensitive fields from JSON previews.
 */
public final class AuthLogRedactor {
    private AuthLogRedactor() {
    }

    /**
     * collect runs over the whole tree before redact, so a secret found under a later key is also
     * scrubbed from earlier strings. For example, {"note":"abc123xyz","token":"abc123xyz"} becomes
     * {"note":"[redacted]","token":"[redacted,length=9]"}.
     */
    public static String json(String body, String... exactSecrets) {
        try {
            JsonElement parsed = JsonParser.parseString(body);
            List<String> secrets = new ArrayList<>();
            for (String secret : exactSecrets) addSecret(secrets, secret);
            collect(parsed, secrets);
            return redact(parsed, secrets).toString();
        } catch (RuntimeException ignored) {
            return "[body unavailable: not valid JSON or preview limit exceeded]";
        }
    }

    private static boolean sensitive(String name) {
        // Keys are lowercased and stripped of underscores and hyphens, so "Access_Token" and
        // "access-token" both contain "token". The first six words match anywhere in the key; the
        // rest must match the whole key, so "user_id" is sensitive but "userIdList" is not.
        String key = name.toLowerCase(Locale.ROOT).replace("_", "").replace("-", "");
        return key.contains("token") || key.contains("secret") || key.contains("password") ||
                key.contains("cookie") || key.contains("authorization") || key.contains("signature") ||
                key.equals("sign") || key.equals("nonce") || key.equals("publickey") || key.equals("apikey") ||
                key.equals("accesskey") || key.equals("userid") || key.equals("uid") || key.equals("account") ||
                key.equals("username") || key.equals("mobile") || key.equals("phone") || key.equals("email") ||
                key.equals("openid") || key.equals("uuid") || key.equals("license") || key.equals("bluemac");
    }

    private static void addSecret(List<String> secrets, String value) {
        // Null values and values shorter than 6 characters are not collected, so short values such
        // as "1" are not replaced throughout the text.
        if (value != null && value.length() >= 6) secrets.add(value);
    }

    private static void collect(JsonElement element, List<String> secrets) {
        if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                JsonElement value = entry.getValue();
                // Only primitives under sensitive keys are collected, using their string form; the
                // walk still descends into every value.
                if (sensitive(entry.getKey()) && value.isJsonPrimitive()) addSecret(secrets, value.getAsString());
                collect(value, secrets);
            }
        } else if (element.isJsonArray()) {
            for (JsonElement child : element.getAsJsonArray()) collect(child, secrets);
        }
    }

    private static JsonElement redact(JsonElement element, List<String> secrets) {
        if (element.isJsonObject()) {
            JsonObject redacted = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                JsonElement value = entry.getValue();
                // Keys are scrubbed too, since a secret can appear as a key.
                String key = scrub(entry.getKey(), secrets);
                // A JSON null under a sensitive key is kept as null. An object or array under a
                // sensitive key is replaced whole, with length -1.
                if (sensitive(entry.getKey()) && !value.isJsonNull()) {
                    // The length is that of the string form, so the number 12345 reports length=5.
                    int length = value.isJsonPrimitive() ? value.getAsString().length() : -1;
                    redacted.addProperty(key, "[redacted,length=" + length + "]");
                } else {
                    redacted.add(key, redact(value, secrets));
                }
            }
            return redacted;
        }
        if (element.isJsonArray()) {
            JsonArray redacted = new JsonArray();
            for (JsonElement value : element.getAsJsonArray()) redacted.add(redact(value, secrets));
            return redacted;
        }
        // Numbers and booleans outside sensitive keys pass through unchanged, even if they equal a
        // collected secret.
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            String text = element.getAsString();
            for (String secret : secrets) text = text.replace(secret, "[redacted]");
            return new JsonPrimitive(text);
        }
        return element;
    }

    private static String scrub(String text, List<String> secrets) {
        for (String secret : secrets) text = text.replace(secret, "[redacted]");
        return text;
    }
}
