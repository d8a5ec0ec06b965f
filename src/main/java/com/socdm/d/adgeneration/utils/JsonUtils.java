package com.socdm.d.adgeneration.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    /**
     * Parses a JSON object; an empty one, which names no ad, when the text is not one.
     */
    public static JSONObject fromJson(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            LogUtils.w("Not a JSON object: " + e.getMessage());
            // An empty object rather than null, so callers need no null check and see no ad.
            return new JSONObject();
        }
    }
}
