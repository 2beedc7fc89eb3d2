/*
 * Reporting callbacks: request details with a success flag, JSON results through two
 * near-identical methods, errors by channel and host, and key-value pairs.
 */
package com.bytedance.applog;

import org.json.JSONException;
import org.json.JSONObject;

public interface EventListener {
    void reportEvent(boolean success, String tagName, String rawData, String data, String error, String channel, String url) throws JSONException;

    void reportJsonEvent(boolean success, JSONObject result);

    void reportEventJson(boolean success, JSONObject result);

    void reportError(String channel, String host, String message);

    void reportPair(String key, String value);
}
