/*
 * AppLogImpl.sendJsonWithCallback passes the parsed collector answer, which runs on the calling or
 * sender thread.
 */
package com.bytedance.applog.callback;

import org.json.JSONObject;

/**
 * Answer of a JSON sent to the collector; null on failure.
 */
public interface JsonCallback {
    void onResult(boolean success, JSONObject response);
}
