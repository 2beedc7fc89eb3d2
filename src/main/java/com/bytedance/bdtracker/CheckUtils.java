/*
 * Logs a warning under the AppLog tag when the flag is true and returns the flag unchanged, so a
 * caller can check and warn in one expression.
 */
package com.bytedance.bdtracker;

import android.util.Log;

public final class CheckUtils {
    public static boolean isAlreadyInitialized(boolean initialized, String message) {
        if (initialized) Log.w("AppLog", message);
        return initialized;
    }
}
