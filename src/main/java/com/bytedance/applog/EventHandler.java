/*
 * Receives events by timestamp and name in three forms: bare, with a JSONObject, or with extras.
 */
package com.bytedance.applog;

import org.json.JSONObject;

public interface EventHandler {
  void recordEventSimple(long timeStamp, String eventName);

  void recordEvent(long timeStamp, String eventName, JSONObject extras);

  void recordEventWithExtra(long timeStamp, String eventName, JSONObject extras);
}
