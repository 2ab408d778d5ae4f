/*
 * Formats dates in the app's configured time zone and suffix, and converts between duration
 * strings and seconds. The zone and suffix come from the localization params "timezone" and
 * "timezone_suffix". parseDuration reads a number without a colon as minutes. formatDuration turns
 * seconds back into h:mm:ss or m:ss text.
 */
package com.garlavo.lidom.util;

import android.text.TextUtils;

import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.engine.application.manager.AppHolder;
import com.garlavo.toolkit.util.DateUtils;

import java.util.Date;
import java.util.TimeZone;

public class TimeUtils
{

    public static String formatDate(Date date, String format)
    {
        return formatDateWithSuffix(date, format, false);
    }

    public static String formatDateWithSuffix(Date date, String format, boolean usingDefaultSuffix) // default suffix by config
    {
        // A null date gives null in every mode.
        if (date == null)
        {
            return null;
        }
        else if (usingDefaultSuffix)
        {
            // With no configured suffix, the "z" pattern prints the zone name. Otherwise the
            // suffix is prepended literally, so "ET" with "h:mm a" gives "ET, 7:00 PM".
            String timeZoneSuffix = getTimeZoneSuffix();
            if (TextUtils.isEmpty(timeZoneSuffix))
            {
                return AppHolder.DateHelper.format(date, "z, " + format, getTimeZone());
            }
            else
            {
                return timeZoneSuffix + ", " + AppHolder.DateHelper.format(date, format, getTimeZone());
            }
        }
        else
        {
            // Without the suffix flag, the configured app time zone is not passed.
            return AppHolder.DateHelper.format(date, format);
        }
    }

    public static TimeZone getTimeZone()
    {
        String appTimeZone = AppConfig.Localization.getParam("timezone");
        if (TextUtils.isEmpty(appTimeZone))
        {
            return TimeZone.getDefault();
        }
        else
        {
            // An ID that TimeZone does not recognise yields GMT.
            return TimeZone.getTimeZone(appTimeZone);
        }
    }

    public static String getTimeZoneSuffix()
    {
        return AppConfig.Localization.getParam("timezone_suffix");
    }

    /**
     * A value without a colon, such as "5", is read as minutes, giving 300.
     */
    public static int parseDuration(String duration)
    {
        return parseDurationOrMinutes(duration, false);
    }

    /**
     * Returns seconds. "1:30" gives 90 and "1:02:03" gives 3723. Any other segment count gives 0,
     * including "5:", which splits into one segment. Without a colon, "5" gives 300 (minutes),
     * unless plainSeconds is true, when it is taken as 5 seconds. Non-numeric input without a colon
     * throws NumberFormatException.
     */
    public static int parseDurationOrMinutes(String data, boolean plainSeconds)
    {
        int durationSeconds = 0;

        if (!TextUtils.isEmpty(data))
        {
            if (plainSeconds && !data.contains(":"))
            {
                durationSeconds = Integer.valueOf(data);
            }
            else if (data.contains(":"))
            {
                String[] timeSegs = data.split(":");
                int len = timeSegs.length;
                if (len == 0)
                {
                    durationSeconds = 0;
                }
                else if (len == 2)
                {
                    durationSeconds = (DateUtils.parseInt(timeSegs[0]) * 60 + DateUtils.parseInt(timeSegs[1]));
                }
                else if (len == 3)
                {
                    durationSeconds = (DateUtils.parseInt(timeSegs[0]) * 3600 + DateUtils.parseInt(timeSegs[1]) * 60 + DateUtils.parseInt(timeSegs[2]));
                }
            }
            else
            {
                durationSeconds = Integer.valueOf(data) * 60;
            }
        }

        return durationSeconds;
    }

    public static String formatDuration(int duration)
    {
        // Zero and negative durations both give an empty string.
        if (duration <= 0)
        {
            return "";
        }

        // The value splits into whole hours, remaining minutes and leftover seconds, so 3723 gives
        // 1, 2 and 3.
        int hour = duration / 3600;
        int minute = (duration - hour * 3600) / 60;
        int sec = duration - hour * 3600 - minute * 60;

        StringBuilder builder = new StringBuilder();
        if (hour > 0)
        {
            builder.append(String.valueOf(hour));
            builder.append(":");
        }

        // Minutes are zero-padded only after hours, so 3723 prints "1:02:03" and 90 prints "1:30".
        // Under an hour with no minutes, "0:" is written, so 45 prints "0:45".
        if (minute > 0)
        {
            if (hour > 0 && minute < 10)
            {
                builder.append("0");
            }
            builder.append(String.valueOf(minute));
            builder.append(":");
        }
        else if (hour > 0)
        {
            builder.append("00:");
        }
        else
        {
            builder.append("0:");
        }

        // Seconds are always two digits, so 5 prints "0:05". Zero seconds print "00" only when
        // hours or minutes are present, so 60 gives "1:00" and 3600 gives "1:00:00".
        if (sec > 0)
        {
            if (sec < 10)
            {
                builder.append("0");
            }
            builder.append(sec);
        }
        else if (hour > 0 || minute > 0)
        {
            builder.append("00");
        }

        return builder.toString();
    }
}
