/*
 * AppLogImpl.trackView calls this before queueing the click, so edits to params show up in the
 * recorded event.
 */
package com.bytedance.applog.tracker;

import android.view.View;

import org.json.JSONObject;

/**
 * Told of each view click that auto-track records.
 */
public interface ViewTracker {
    void onViewClick(View view, JSONObject params);
}
