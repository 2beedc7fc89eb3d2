/*
 * Single-method callback handed a JSONObject each time one is delivered.
 */
package com.bytedance.applog;

import org.json.JSONObject;

public interface JsonListener {
  void onJson(JSONObject jsonObject);
}
