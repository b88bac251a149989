/*
 * Fills in a missing language field in JSON request payloads: at the top level for a fixed set of
 * read operations, and inside "_requestBody" for rpcUpdatePersona. languageHeader gives the
 * effective language for the same read operations, so a header built from it matches the body.
 */
package com.selviro.claw.elait;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

final class ElaitReadRequest {
    private ElaitReadRequest() {}

    /**
     * Operations not listed here pass through withLanguage unchanged unless they are
     * rpcUpdatePersona.
     */
    private static boolean hasReadLanguage(String operation) {
        switch (operation) {
            case "rpcFetchCategoriesList":
            case "rpcFetchTaskList":
            case "rpcFetchTaskDetail":
            case "rpcFetchMemoryCategories":
            case "rpcFetchMemoryList":
            case "rpcFetchMemoryListCursor":
            case "rpcFetchMemoryDetail":
            case "rpcFetchSkillCategories":
            case "rpcFetchSkillList":
            case "rpcFetchSkillDetail":
            case "rpcFetchPersonaEnums":
                return true;
            default:
                return false;
        }
    }

    static String withLanguage(String operation, String payload, String language) {
        if (hasReadLanguage(operation)) {
            // For listed operations the payload must parse to a JSON object, otherwise Gson
            // throws.
            JsonObject request = JsonParser.parseString(payload).getAsJsonObject();
            addLanguage(request, language);
            return request.toString();
        }

        if ("rpcUpdatePersona".equals(operation)) {
            JsonObject request = JsonParser.parseString(payload).getAsJsonObject();
            JsonObject body = request.getAsJsonObject("_requestBody");
            // Without a "_requestBody" object the payload is still re-serialized, with nothing
            // added.
            if (body != null) addLanguage(body, language);
            return request.toString();
        }

        return payload;
    }

    /**
     * Returns null for unlisted operations; a non-blank language already in the payload wins, so
     * {"language":"en"} with "zh" returns "en".
     */
    static String languageHeader(String operation, String payload, String language) {
        if (!hasReadLanguage(operation)) return null;
        JsonObject request = JsonParser.parseString(payload).getAsJsonObject();
        addLanguage(request, language);
        return request.get("language").getAsString();
    }

    /**
     * Treats an absent, null or whitespace-only value as missing; any other value is left
     * untouched.
     */
    private static void addLanguage(JsonObject object, String language) {
        if (!object.has("language")
            || object.get("language").isJsonNull()
            || object.get("language").getAsString().trim().isEmpty()) {
            object.addProperty("language", language);
        }
    }
}
