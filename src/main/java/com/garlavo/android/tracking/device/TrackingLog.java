package com.garlavo.android.tracking.device;

import android.util.Log;

public class TrackingLog {

    /**
     * Off by default, so v, d and i stay silent until enabled.
     */
    private static boolean sEnabled = false;

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static boolean isLoggable() {
        return sEnabled;
    }

    public static void v(String category, String msg) {
        if (sEnabled) {
            Log.v(buildTag(category), msg);
        }
    }

    public static void d(String category, String msg) {
        if (sEnabled) {
            Log.d(buildTag(category), msg);
        }
    }

    public static void i(String category, String msg) {
        if (sEnabled) {
            Log.i(buildTag(category), msg);
        }
    }

    public static void w(String category, String msg) {
        // should always log the warning.
        Log.w(buildTag(category), msg);
    }

    public static void e(String category, String msg) {
        // should always log the error.
        Log.e(buildTag(category), msg);
    }

    /**
     * Category "Session" gives the tag "NLTracking_Session(4.1.5-SNAPSHOT)".
     */
    private static String buildTag(String category) {
        return "NLTracking_" + category + "(4.1.5-SNAPSHOT)";
    }
}
