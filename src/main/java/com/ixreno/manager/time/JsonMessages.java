/*
 * Builds small JSON strings with org.json; timestampJson(1000) gives {"timestamp":1000}. errorJson
 * adds an errorCode field. Each method returns an empty string if JSONException is thrown.
 */
package com.ixreno.manager.time;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonMessages {

    public static String timestampJson(long timestamp) {
        // Stays empty if put or toString throws.
        String result = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("timestamp", timestamp);
            result = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String errorJson(long timestamp, int errorCode) {
        String result = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("timestamp", timestamp);
            jsonObject.put("errorCode", errorCode);
            result = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

}
