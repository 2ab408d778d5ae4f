package com.garlavo.toolkit.util;

import android.content.Context;
import android.os.Build;

import com.garlavo.android.tracking.device.DeviceInfo;

/**
 * Device identity and screen class.
 */
public class DeviceUtils {

    /**
     * e.g. "LIDOM/1.0 (Linux; Android 15; Pixel)".
     */
    public static String getUserAgent(Context context) {
        return DeviceInfo.getAppName(context) + "/" + DeviceInfo.getVersionName(context)
                + " (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    public static String getDeviceId(Context context) {
        return DeviceInfo.getDeviceId(context);
    }

    public static String getDeviceModel(Context context) {
        return DeviceInfo.getDeviceModel();
    }

    /**
     * Tablet means the shorter screen side exceeds 500 dp, as tracking counts it.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp > 500;
    }
}
