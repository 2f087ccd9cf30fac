package com.galsaza.view.iotaccountcontrol.util;

import com.google.gson.Gson;

/**
 * The app's JSON reader, over Gson.
 */
public class JsonParser {

    private static final Gson GSON = new Gson();

    /** The object the JSON text describes, or null for null, empty or malformed text. */
    public static <T> T fromJson(String json, Class<T> type) {
        // Null or blank text returns null without reaching Gson.
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Same as {@link #fromJson}. */
    public static <T> T parse(String json, Class<T> type) {
        return fromJson(json, type);
    }
}
