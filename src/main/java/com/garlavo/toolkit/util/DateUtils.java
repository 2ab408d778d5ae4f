package com.garlavo.toolkit.util;

import android.util.Log;

/**
 * Lenient readers of setting values: bad or missing text gives the default.
 */
public class DateUtils {

    public static int parseInt(String text) {
        return parseInt(text, 0);
    }

    public static int parseInt(String text, int def) {
        try {
            return text == null ? def : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static long parseLong(String text, long def) {
        try {
            return text == null ? def : Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static boolean parseBoolean(String text) {
        return parseBoolean(text, false);
    }

    /**
     * "true" in any case is true; missing or empty text gives def, anything else false.
     */
    public static boolean parseBoolean(String text, boolean def) {
        return text == null || text.trim().isEmpty() ? def : Boolean.parseBoolean(text.trim());
    }

    /**
     * A time in seconds (decimals allowed) as milliseconds, e.g. "1.5" gives 1500; bad text gives 0.
     */
    public static long toMillis(String seconds) {
        try {
            return seconds == null ? 0 : Math.round(Double.parseDouble(seconds.trim()) * 1000);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A debug switch, off unless the log tag of that name is enabled (setprop log.tag.NAME DEBUG).
     */
    public static boolean isEnabled(String flag) {
        return Log.isLoggable(flag, Log.DEBUG);
    }
}
