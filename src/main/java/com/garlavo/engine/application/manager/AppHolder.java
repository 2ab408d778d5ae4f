/*
 * Offers a shared instance that hands out Calendars, and a static DateHelper that builds a new
 * SimpleDateFormat on every call, so no format object is shared between calls. Parsing funnels
 * into the four-argument parseDate and formatting into the three-argument format.
 */
package com.garlavo.engine.application.manager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Calendars and date text.
 */
public class AppHolder {

    private static final AppHolder DEFAULT = new AppHolder();

    public static AppHolder getDefault() {
        return DEFAULT;
    }

    /**
     * Now, in the default time zone.
     */
    public Calendar newCalendar() {
        return Calendar.getInstance();
    }

    /**
     * Parses and formats dates with SimpleDateFormat patterns; a null or unreadable input gives
     * null. A null time zone means the default one.
     */
    public static class DateHelper {

        public static Date parse(String text, String pattern) {
            return parseDate(text, pattern, null, Locale.getDefault());
        }

        public static Date parse(String text, String pattern, TimeZone zone) {
            return parseDate(text, pattern, zone, Locale.getDefault());
        }

        public static Date parseDate(String text, String pattern, TimeZone zone) {
            return parseDate(text, pattern, zone, Locale.getDefault());
        }

        public static Date parseDate(String text, String pattern, TimeZone zone, Locale locale) {
            if (text == null) return null;
            try {
                return newFormat(pattern, zone, locale).parse(text);
            } catch (ParseException | IllegalArgumentException e) {
                return null;
            }
        }

        public static String format(Date date, String pattern) {
            return format(date, pattern, null);
        }

        public static String format(Date date, String pattern, TimeZone zone) {
            // A null date gives null without building a format.
            return date != null ? newFormat(pattern, zone, Locale.getDefault()).format(date) : null;
        }

        /**
         * e.g. "2017-01-05T19:30:00.000" from "yyyy-MM-dd'T'HH:mm:ss.SSS" to "h:mm a" gives "7:30 PM".
         */
        public static String formatDate(String text, String srcPattern, String dstPattern) {
            // Parsing and formatting both use the default time zone, so the wall-clock time
            // carries over unchanged; an unreadable text parses to null and so formats to null.
            return format(parse(text, srcPattern), dstPattern);
        }

        private static SimpleDateFormat newFormat(String pattern, TimeZone zone, Locale locale) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
            // Without a zone, the format keeps the JVM's default time zone.
            if (zone != null) format.setTimeZone(zone);
            return format;
        }
    }
}
