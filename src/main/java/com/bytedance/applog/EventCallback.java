/*
 * AppLogImpl.track calls this once per queued event with the full event record.
 */
package com.bytedance.applog;

import org.json.JSONObject;

/**
 * Told of each event as it is queued.
 */
public interface EventCallback {
    void onEvent(JSONObject event);
}
