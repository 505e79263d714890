/*
 * Converts between JSON and objects with one shared Gson instance, returning null on parse
 * failures instead of throwing.
 */
package com.zenvotra.common.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Json工具
 */
public class JsonUtil {

    private static final Gson GSON = new Gson();

    /**
     * 解析失败或json为空时返回null
     */
    public static <T> T jsonToBean(String json, Class<T> clazz) {
        try {
            // Gson also returns null for null or empty input, so a null result alone does not tell
            // a parse error from missing data.
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 把json字符串数组解析为List，如["a","b"]；解析失败时返回null
     */
    public static List<String> jsonToList(String json) {
        try {
            // The anonymous TypeToken subclass carries List<String> as the target type past
            // erasure.
            return GSON.fromJson(json, new TypeToken<List<String>>() {
            }.getType());
        } catch (Exception e) {
            return null;
        }
    }

    public static String objectToJson(Object object) {
        return GSON.toJson(object);
    }
}
