/*
 * Callback taking a URL and the Throwable describing an error there.
 */
package com.bytedance.applog;

public interface ErrorListener {
  void onError(String url, Throwable errorInfo);
}
