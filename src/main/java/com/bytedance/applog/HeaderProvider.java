/*
 * Supplies a map of header names to values on request.
 */
package com.bytedance.applog;

import java.util.Map;

public interface HeaderProvider {
  Map<String, String> getHeaders();
}
