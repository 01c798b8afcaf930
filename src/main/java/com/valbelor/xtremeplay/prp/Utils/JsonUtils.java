package com.valbelor.xtremeplay.prp.Utils;

import org.json.JSONObject;

/**
 * Lenient reads of the server's JSON: an absent or null field gives "" or 0 instead of an
 * exception, so one missing field does not drop the whole entry.
 */
public class JsonUtils {

    public static String getString(JSONObject object, String key) {
        return object.isNull(key) ? "" : object.optString(key);
    }

    // A number sent as text ("12") counts too; anything else is 0.
    public static int getInt(JSONObject object, String key) {
        return object.optInt(key);
    }
}
