// Stand-in for the common library: a device id kept in SharedPreferences.
package com.tds.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public enum GUIDHelper {
    INSTANCE;

    private String uid;

    public synchronized void init(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("tds_guid", Context.MODE_PRIVATE);
        uid = preferences.getString("guid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            preferences.edit().putString("guid", uid).apply();
        }
    }

    public synchronized String getUID() {
        return uid;
    }
}
