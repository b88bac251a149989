package com.selviro.claw.elait;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selviro.claw.constant.ClawPersonaPreset;
import com.selviro.claw.constant.ClawPersonaVoice;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.UUID;

/**
 * Bidirectional persona field and preset-label mapping between the app and
 * the ELAIT backend.
 *
 * <h3>Backend → app (for persona retrieval / preset catalog)</h3>
 * <ul>
 *   <li>{@code name} → {@code claw_name}</li>
 *   <li>{@code user_address_term} → {@code name}</li>
 *   <li>{@code theme_color} → {@code color}</li>
 *   <li>{@code voice} → {@code voice} (canonical form)</li>
 *   <li>{@code badge} / {@code badge-N} → {@code icon}</li>
 *   <li>{@code personality} label → {@code personality}</li>
 *   <li>{@code speech_style} label → {@code way_of_speaking}</li>
 *   <li>{@code personality} → {@code personality_key}</li>
 *   <li>{@code speech_style} → {@code way_of_speaking_key}</li>
 * </ul>
 *
 * <h3>App → backend (for persona update)</h3>
 * <ul>
 *   <li>{@code claw_name} → {@code name}</li>
 *   <li>{@code personality} → {@code personality} (catalog key)</li>
 *   <li>{@code way_of_speaking} → {@code speech_style} (catalog key)</li>
 *   <li>{@code name} → {@code user_address_term}</li>
 *   <li>{@code color} → {@code theme_color}</li>
 *   <li>{@code voice} → {@code voice} (canonical form)</li>
 *   <li>{@code icon} (https URL) → {@code badge}; other values are discarded</li>
 * </ul>
 */
public final class PersonaMapping {

    private PersonaMapping() {}

    /**
     * Convert backend {@code preset-categories} to the app catalog shape:
     * {@code [{label, children:[{value, label, sign, icon?, desc?}]}]}.
     */
    public static JsonArray categories(JsonObject data) {
        // Always emits two groups, personality then speech_style. "value" is each preset's 1-based
        // position within its group, so the third personality preset gets 3.
        JsonArray out = new JsonArray();
        for (String key : new String[]{"personality", "speech_style"}) {
            JsonObject cat = new JsonObject();
            cat.addProperty("label", key.equals("speech_style") ? "way_of_speaking" : key);
            JsonArray children = new JsonArray();
            int value = 1;
            if (data.has(key) && data.get(key).isJsonArray()) {
                for (JsonElement element : data.getAsJsonArray(key)) {
                    // A non-object element throws here.
                    JsonObject preset = element.getAsJsonObject();
                    JsonObject child = new JsonObject();
                    child.addProperty("value", value++);
                    child.addProperty("label", text(preset, "label"));
                    child.addProperty("sign", text(preset, "key"));
                    copy(preset, "icon", child, "icon");
                    copy(preset, "description", child, "desc");
                    // Runs after the "description" copy, so "desc" wins when both are present.
                    copy(preset, "desc", child, "desc");
                    children.add(child);
                }
            }
            cat.add("children", children);
            out.add(cat);
        }
        return out;
    }

    /** Convert backend persona to the app's member shape. */
    public static JsonObject member(JsonObject persona, JsonObject catalog) {
        JsonObject out = new JsonObject();
        copy(persona, "name", out, "claw_name");
        copy(persona, "user_address_term", out, "name");
        copy(persona, "theme_color", out, "color");
        if (persona.has("voice")) {
            out.addProperty("voice", ClawPersonaVoice.canonical(text(persona, "voice")));
        }
        String icon = text(persona, "badge");
        // "badge-1" becomes "⚡", and any other number is shown bare: "badge-07" becomes "7". A
        // digit run beyond int range throws NumberFormatException.
        if (icon != null && icon.matches("badge-\\d+")) {
            int number = Integer.parseInt(icon.substring(6));
            icon = number == 1 ? "⚡" : String.valueOf(number);
        }
        // With no badge, icon is null and is written as JSON null.
        out.addProperty("icon", icon);
        // Falls back to the raw key when the catalog has no match.
        out.addProperty("personality", label(catalog, "personality",
                text(persona, "personality")));
        out.addProperty("way_of_speaking", label(catalog, "speech_style",
                text(persona, "speech_style")));
        copy(persona, "personality", out, "personality_key");
        copy(persona, "speech_style", out, "way_of_speaking_key");
        return out;
    }

    /**
     * Convert an app member into ELAIT's persona update request.
     * Only https icon URLs are sent as the badge.
     */
    public static JsonObject apply(JsonObject input, JsonObject catalog, String user,
                                   String device) {
        JsonObject persona = new JsonObject();
        // Missing or blank required fields throw IllegalArgumentException before any request is
        // built.
        persona.addProperty("name", required(input, "claw_name"));
        persona.addProperty("personality", key(catalog, "personality",
                required(input, "personality")));
        persona.addProperty("speech_style", key(catalog, "speech_style",
                required(input, "way_of_speaking")));
        copy(input, "name", persona, "user_address_term");
        copy(input, "color", persona, "theme_color");
        String voice = text(input, "voice");
        // A blank voice is left out; an unsupported one is rejected.
        if (voice != null && !voice.trim().isEmpty()) {
            if (!ClawPersonaVoice.supported(voice)) {
                throw new IllegalArgumentException("Invalid persona voice");
            }
            persona.addProperty("voice", ClawPersonaVoice.canonical(voice));
        }
        String icon = text(input, "icon");
        // Emoji or numeric icons are dropped, so the backend badge is left unchanged.
        if (isRemoteBadge(icon)) {
            persona.addProperty("badge", icon);
        }
        JsonObject payload = new JsonObject();
        // Each call gets a fresh request id.
        payload.addProperty("request_id", UUID.randomUUID().toString());
        payload.add("persona", persona);
        JsonObject request = new JsonObject();
        request.addProperty("user_id", user);
        request.addProperty("device_sn", device);
        request.add("_requestBody", payload);
        return request;
    }

    private static boolean isRemoteBadge(String value) {
        if (value == null || value.length() > 512) {
            return false;
        }
        try {
            URI uri = new URI(value);
            return "https".equalsIgnoreCase(uri.getScheme()) && uri.getHost() != null
                    && uri.getRawUserInfo() == null;
        } catch (URISyntaxException ignored) {
            return false;
        }
    }

    static String label(JsonObject catalog, String group, String key) {
        if (key == null) return null;
        if (catalog.has(group) && catalog.get(group).isJsonArray()) {
            for (JsonElement element : catalog.getAsJsonArray(group)) {
                if (key.equals(text(element.getAsJsonObject(), "key"))) {
                    return text(element.getAsJsonObject(), "label");
                }
            }
        }
        return key;
    }

    /**
     * Matches the catalog key, the label or the SDK canonical value, and always returns the
     * catalog's own key. Throws when nothing matches.
     */
    static String key(JsonObject catalog, String group, String value) {
        String sdk = ClawPersonaPreset.canonicalValue("personality".equals(group)
                ? ClawPersonaPreset.Group.PERSONALITY
                : ClawPersonaPreset.Group.SPEECH, value);
        if (catalog.has(group) && catalog.get(group).isJsonArray()) {
            for (JsonElement element : catalog.getAsJsonArray(group)) {
                JsonObject preset = element.getAsJsonObject();
                if (value.equals(text(preset, "key"))
                        || value.equals(text(preset, "label"))
                        || sdk.equals(text(preset, "key"))) {
                    return required(preset, "key");
                }
            }
        }
        throw new IllegalArgumentException("No SDK enum key for " + group + ": " + value);
    }

    /**
     * Null for an absent field or JSON null. An object or array value throws.
     */
    public static String text(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static String required(JsonObject object, String name) {
        String value = text(object, name);
        if (value == null || value.trim().isEmpty()) {
            throw new IllegalArgumentException("Missing " + name);
        }
        return value;
    }

    private static void copy(JsonObject source, String input, JsonObject target, String output) {
        // Copies the element as is, including JSON null. An absent field adds nothing.
        if (source.has(input)) target.add(output, source.get(input));
    }
}
