/*
 * Keeps one shown day as a whole-day offset from midnight on 1 January 1900 in the default time
 * zone, with a Calendar kept on that same day. Moves by offset go through setDayOffset, which
 * clamps the offset and shifts the calendar by the clamped difference, so the two change together.
 * setDate sets the calendar fields directly and derives the offset from them. getMinDate and
 * getMaxDate ignore the shown day: each starts a fresh calendar at the current time and returns
 * the first of a month some years away, adjustable by localization config.
 */
package com.garlavo.lidom.ui.widget;

import android.text.TextUtils;

import com.garlavo.toolkit.util.DateUtils;
import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.engine.application.manager.AppHolder;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Day based calendar for the games list, counting days from the start of 1900.
 */
public class GamesCalendar {

    private final Calendar calendar;
    /**
     * Computed once in the constructor, so a later setTimeZone call does not move it.
     */
    private final long originMillis;
    /**
     * Whole days from originMillis to the shown day; setDayOffset clamps it to 0..73048.
     */
    private int dayOffset;

    public static GamesCalendar createNow() {
        GamesCalendar instance = new GamesCalendar();
        instance.setTimeMillis(System.currentTimeMillis());
        return instance;
    }

    public GamesCalendar() {
        calendar = AppHolder.getDefault().newCalendar();
        calendar.setTimeZone(TimeZone.getDefault());
        calendar.clear();
        calendar.set(Calendar.YEAR, 1900);

        originMillis = calendar.getTimeInMillis();
    }

    public void setTimeZone(TimeZone timeZone) {
        calendar.setTimeZone(timeZone);
    }

    public void setTimeMillis(long timeMillis) {
        // Counts whole days from the calendar's current time, not from the origin, and moves by
        // that delta; integer division drops partial days, so 36 hours ahead moves one day and 12
        // hours moves none.
        int dayOffset = (int) ((timeMillis - calendar.getTimeInMillis()) / android.text.format.DateUtils.DAY_IN_MILLIS);
        addDays(dayOffset);
    }

    /**
     * Months are zero-based as with Calendar.MONTH; the year is read back after the fields are
     * set, and dates before 1900 become 1 January 1900 while dates after 2099 become 31 December
     * 2099.
     */
    public void setDate(int year, int month, int day) {
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);

        int actualYear = calendar.get(Calendar.YEAR);

        if (actualYear < 1900) {
            calendar.set(Calendar.YEAR, 1900);
            calendar.set(Calendar.MONTH, Calendar.JANUARY);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
        } else if (actualYear > 2099) {
            calendar.clear();
            calendar.set(Calendar.YEAR, 2100);
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }

        // Computed directly rather than through setDayOffset, so no clamp and no further calendar
        // move happen here.
        dayOffset = (int) ((calendar.getTimeInMillis() - originMillis) / android.text.format.DateUtils.DAY_IN_MILLIS);
    }

    public void setDayOffset(int dayOffset) {
        // The calendar moves by the clamped difference, so offset and calendar stay matched; e.g.
        // a request for -3 from offset 5 moves back 5 days to offset 0.
        dayOffset = Math.min(Math.max(dayOffset, 0), 73048);

        if (dayOffset == this.dayOffset) {
            return;
        }

        int delta = dayOffset - this.dayOffset;

        this.dayOffset = dayOffset;

        calendar.add(Calendar.DAY_OF_MONTH, delta);
    }

    public void addDays(int deltaDays) {
        if (deltaDays == 0) {
            return;
        }

        setDayOffset(dayOffset + deltaDays);
    }

    public Date getDate() {
        return calendar.getTime();
    }

    public Date getMinDate() {
        Calendar calendar = AppHolder.getDefault().newCalendar();
        int deltaYears = -2;
        int deltaMonths = 0;

        String monthConfig = AppConfig.Localization.getString("gamesCalendarMinDate");

        // Config is read as year-month with a 1-based month, e.g. now in June 2024 with 2022-3
        // gives -2 years and 3-1-5 = -3 months, so March 2022; a part that parses to zero or less
        // keeps its default.
        if (!TextUtils.isEmpty(monthConfig) && monthConfig.contains("-")) {
            String[] monthConfigs = monthConfig.split("-");

            int year = DateUtils.parseInt(monthConfigs[0]);
            int month = DateUtils.parseInt(monthConfigs[1]);

            if (year > 0) {
                deltaYears = year - calendar.get(Calendar.YEAR);
            }

            if (month > 0) {
                deltaMonths = month - 1 - calendar.get(Calendar.MONTH);
            }
        }

        calendar.add(Calendar.YEAR, deltaYears);
        calendar.add(Calendar.MONTH, deltaMonths);
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        return calendar.getTime();
    }

    public Date getMaxDate() {
        Calendar calendar = AppHolder.getDefault().newCalendar();

        int deltaYears = 2;
        int deltaMonths = 1;

        String yearConfig = AppConfig.Localization.getString("gamesCalendarMaxDelta");

        // A positive value replaces the two-year delta and, unlike the minimum, counts from now;
        // with no config, 15 June 2024 gives 1 July 2026.
        if (!TextUtils.isEmpty(yearConfig)) {
            int year = DateUtils.parseInt(yearConfig);
            if (year > 0) {
                deltaYears = year;
            }
        }

        calendar.add(Calendar.YEAR, deltaYears);
        calendar.add(Calendar.MONTH, deltaMonths);
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        return calendar.getTime();
    }
}
