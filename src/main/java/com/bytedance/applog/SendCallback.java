/*
 * AppLogImpl passes the exception text on failure and the collector's JSON as text on success.
 */
package com.bytedance.applog;

/**
 * Answer of a request to the collector: its body on success, else the error.
 */
public interface SendCallback {
    void onResult(boolean success, String response);
}
