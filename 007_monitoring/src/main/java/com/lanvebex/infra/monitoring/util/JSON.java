package com.lanvebex.infra.monitoring.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * JSON helpers on gson.
 */
public class JSON {

    /**
     * Reads a JSON object of strings, e.g. {"a":"b"}; null or empty text gives an empty map.
     */
    public HashMap<String, String> parseStringHashMap(String json) {
        // Gson gives null for empty text, which the next line turns into an empty map.
        HashMap<String, String> map = new Gson().fromJson(json == null ? "" : json, new TypeToken<HashMap<String, String>>() {}.getType());
        return map == null ? new HashMap<>() : map;
    }
}
