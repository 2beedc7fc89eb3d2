/*
 * flush calls this on its own thread with the whole body, header and events, before the post is
 * queued.
 */
package com.bytedance.bdtracker;

import org.json.JSONObject;

/**
 * Given each batch flush sends, before it goes out.
 */
public interface DataHandler {
    void handle(JSONObject batch);
}
