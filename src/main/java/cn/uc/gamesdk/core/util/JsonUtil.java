/*
 * Reads a string from JSON with a fallback, tolerating a null object.
 */
package cn.uc.gamesdk.core.util;

import org.json.JSONObject;

public class JsonUtil {

    /** The string under key, or fallback for a null object or a missing key. */
    public static String optString(JSONObject jo, String key, String fallback) {
        return jo == null ? fallback : jo.optString(key, fallback);
    }
}
