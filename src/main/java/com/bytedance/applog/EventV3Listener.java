/*
 * Receives events in two shapes: a type with a params string and page timing fields, or a name
 * with optional JSONObject params.
 */
package com.bytedance.applog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

public interface EventV3Listener {
    void onEvent(@NonNull String ev_type, @NonNull String params,
                 String launchMode, long duration, long pageViewMts, String enterFrom);

    void onEventV3(@NonNull String event, @Nullable JSONObject params);
}
