/*
 * Fetches the category dictionary of one type through the business RPC and parses it into
 * ClawCategory rows. The raw response is kept in shared preferences under the type joined with the
 * current language tag. fetch calls its callback once per call: with fresh rows on success, or
 * with the cached rows and the error when the RPC or the parse fails. cached reads the stored copy
 * back and gives an empty list when nothing is stored or the stored text no longer parses.
 */
package com.selviro.claw.category;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selviro.claw.business.ClawBusinessManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The category dictionary of one type (e.g. "SCHEDULE"), fetched through the business RPC and kept
 * per type and language so the screens have labels before the network answers.
 */
public final class ClawCategoryRepository {

    public interface Callback {
        /** rows is never null: the fresh list, or on error the cached one. */
        void complete(List<ClawCategory> rows, Throwable error);
    }

    private static final String PREFS = "claw_category_dictionary";

    private ClawCategoryRepository() {
    }

    public static List<ClawCategory> cached(Context context, String type) {
        String raw = prefs(context).getString(key(type), "");
        if (raw == null || raw.isEmpty()) {
            return Collections.emptyList();
        }
        try {
            return parse(raw);
        } catch (RuntimeException error) {
            return Collections.emptyList();
        }
    }

    public static void fetch(Context context, String type, Callback callback) {
        // The lambda below holds only the application context, never the context the caller passed
        // in.
        Context app = context.getApplicationContext();
        JsonObject request = new JsonObject();
        request.addProperty("type", type);
        ClawBusinessManager.rpc("rpcFetchCategoriesList", request.toString(), (response, error) -> {
            if (error != null) {
                callback.complete(cached(app, type), error);
                return;
            }
            List<ClawCategory> rows;
            try {
                rows = parse(response);
            } catch (RuntimeException parseError) {
                callback.complete(cached(app, type), parseError);
                return;
            }
            // The raw text is stored only after it parses, so the cache never holds a response
            // that parse rejects. The key is built when the answer arrives, so it uses the
            // language at that moment.
            prefs(app).edit().putString(key(type), response).apply();
            callback.complete(rows, null);
        });
    }

    /**
     * Accepts a bare array or an object holding it under list, items, categories or data; rows
     * without a code are skipped.
     */
    static List<ClawCategory> parse(String json) {
        JsonElement root = JsonParser.parseString(json);
        JsonArray array = null;
        if (root.isJsonArray()) {
            array = root.getAsJsonArray();
        } else if (root.isJsonObject()) {
            JsonObject object = root.getAsJsonObject();
            // The keys are tried in this order and the first one holding an array wins, so list
            // beats data when both are present.
            for (String name : new String[]{"list", "items", "categories", "data"}) {
                if (object.has(name) && object.get(name).isJsonArray()) {
                    array = object.getAsJsonArray(name);
                    break;
                }
            }
        }
        if (array == null) {
            // This is neither a bare array nor a known key; fetch reports it as an error and
            // answers with the cached rows.
            throw new IllegalArgumentException("No category list in response");
        }
        List<ClawCategory> rows = new ArrayList<>();
        for (JsonElement element : array) {
            // Entries that are not objects are dropped without an error.
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject item = element.getAsJsonObject();
            String code = text(item, "category_key", "categoryKey", "code", "key");
            if (code.isEmpty()) {
                continue;
            }
            String label = text(item, "label", "name");
            // A row without a label shows its code; a row without a colour gets an empty string.
            rows.add(new ClawCategory(code, label.isEmpty() ? code : label, text(item, "color")));
        }
        return rows;
    }

    /**
     * Returns the first of the names whose value is a non-empty primitive, numbers included as
     * text, otherwise an empty string, so it never returns null.
     */
    private static String text(JsonObject object, String... names) {
        for (String name : names) {
            JsonElement value = object.get(name);
            if (value != null && value.isJsonPrimitive() && !value.getAsString().isEmpty()) {
                return value.getAsString();
            }
        }
        return "";
    }

    private static String key(String type) {
        // For example, type SCHEDULE under a Chinese locale gives SCHEDULE_zh-CN, so each language
        // keeps its own cached copy.
        return type + "_" + ClawCategoryLanguage.current();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
