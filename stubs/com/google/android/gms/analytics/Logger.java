/*
 * Stand-in for Google Analytics' Logger (com.google.android.gms.analytics), which no public registry
 * serves. Writes to the Android log at or above the level that was set.
 */
package com.google.android.gms.analytics;

import android.util.Log;

public class Logger {

    /**
     * The levels, lowest first.
     */
    public interface LogLevel {
        int VERBOSE = 0;
        int WARNING = 2;
        int ERROR = 3;
    }

    private int logLevel = LogLevel.WARNING;

    public void setLogLevel(int level) {
        logLevel = level;
    }

    void log(int level, String message) {
        if (level >= logLevel) {
            Log.i("GAv4", message);
        }
    }
}
