/*
 * Extracts one field from the "data" object of a JSON answer; the status field is never read.
 */
package com.belnonex.gameguider.helpers;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads values out of a server answer {"status":1,"data":{...}}. */
public class JsonResultHelper {

    /** The value of key inside the "data" object as text, or null when it is missing. */
    public static String getSuccessData(String json, String key) {
        try {
            JSONObject data = new JSONObject(json).getJSONObject("data");
            // getString also returns numbers and booleans as their text.
            return data.has(key) ? data.getString(key) : null;
        } catch (JSONException e) {
            // Invalid JSON and a missing or non-object "data" all give null, just like a missing
            // key.
            return null;
        }
    }
}
