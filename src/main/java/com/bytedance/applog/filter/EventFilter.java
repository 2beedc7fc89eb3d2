/*
 * AppLogImpl.track checks this first, so a rejected event is never merged, queued or reported to
 * listeners.
 */
package com.bytedance.applog.filter;

import org.json.JSONObject;

/**
 * Decides whether an event is kept; a rejected one is dropped.
 */
public interface EventFilter {
    boolean accept(String event, JSONObject params);
}
