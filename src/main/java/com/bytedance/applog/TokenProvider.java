/*
 * Holds a token string that can be read and replaced.
 */
package com.bytedance.applog;

public interface TokenProvider {
  String getToken();

  void setToken(String token);
}
