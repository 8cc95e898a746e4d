/*
 * Stand-in for the app runtime, the host that loads this feature: not the runtime itself, only
 * what the feature calls of it.
 */
package io.dcloud.common.util;

import org.json.JSONObject;

public class JSONUtil {
    /** The object under key, or null. */
    public static JSONObject getJSONObject(JSONObject json, String key) {
        return json.optJSONObject(key);
    }
}
