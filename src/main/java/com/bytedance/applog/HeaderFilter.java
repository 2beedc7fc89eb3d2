/*
 * Builds a header map for a request, given its SendCallback.
 */
package com.bytedance.applog;

import java.util.HashMap;

public interface HeaderFilter {
  HashMap<String, String> buildHeaders(SendCallback sendCallback);
}
