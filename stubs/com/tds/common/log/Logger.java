// Stand-in for the common library: a named logger writing to android.util.Log.
package com.tds.common.log;

import android.util.Log;

public class Logger {
    private final String name;

    private Logger(String name) {
        this.name = name;
    }

    public static Logger get(String name) {
        return new Logger(name);
    }

    public void i(String tag, String message) {
        Log.i(tag, name + ": " + message);
    }
}
