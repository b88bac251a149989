/*
 * Shares one Gson instance for conversion to and from JSON, and turns empty or malformed input
 * into null rather than an exception.
 */
package com.selviro.lib.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class GsonUtil {
    /**
     * Gson is thread-safe, so this one instance serves calls from any thread.
     */
    private static final Gson GSON = new Gson();

    public static String toJson(Object o) {
        return GSON.toJson(o);
    }

    /**
     * Returns null for an empty or malformed string.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        if (StringUtil.isNullOrEmpty(json)) return null;
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * The Type form is for generic targets such as a list of items, which a Class alone cannot
     * describe.
     */
    public static <T> T fromJson(String json, Type type) {
        if (StringUtil.isNullOrEmpty(json)) return null;
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
