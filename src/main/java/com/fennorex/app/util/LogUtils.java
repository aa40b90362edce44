package com.fennorex.app.util;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogUtils {
    /**
     * Logs title and json at debug level. A JSON object or array is indented by four spaces; any
     * other text, or JSON that does not parse, is logged as it is.
     */
    public static void json(String tag, String title, String json) {
        String message = json;
        if (json != null) {
            String text = json.trim();
            try {
                if (text.startsWith("{")) {
                    message = new JSONObject(text).toString(4);
                } else if (text.startsWith("[")) {
                    message = new JSONArray(text).toString(4);
                }
            } catch (JSONException e) {
                message = json;
            }
        }
        Log.d(tag, title + "\n" + message);
    }
}
