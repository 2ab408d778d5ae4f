package com.garlavo.lidom.util;

import android.text.TextUtils;

import com.garlavo.engine.application.config.AppConfig;

/**
 * Provides support for service intervals.
 */
public class ServiceIntervals
{

    /**
     * Returns the service interval in milliseconds for the given interval key.
     *
     * @param intervalKey Interval key for the given interval
     */
    public static long getServiceInterval(String intervalKey, int defaultSeconds)
    {
        String intervalStr = AppConfig.Localization.getParam("nl.service.interval", intervalKey);
        if (TextUtils.isEmpty(intervalStr))
        {
            if (defaultSeconds != -1)
            {
                return defaultSeconds * 1000;
            }

            intervalStr = AppConfig.Localization.getParam("nl.service.interval", "default");
        }
        return !TextUtils.isEmpty(intervalStr) ? Long.valueOf(intervalStr) * 1000 : 300000L;
    }

}
