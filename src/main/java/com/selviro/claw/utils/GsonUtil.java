package com.selviro.claw.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * 共享 Gson 实例的序列化/反序列化。
 */
public class GsonUtil {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
