/*
 * Reads the device type from an integer resource, which can vary by resource configuration, and
 * treats 0 as a phone.
 */
package com.garlavo.lidom.util;

import android.content.Context;

import com.lidom.drsports.R;

public class DeviceUtils
{

    public static int getDeviceType(Context context)
    {
        return context.getResources().getInteger(R.integer.app_device_type);
    }

    public static boolean isPhone(Context context)
    {
        return getDeviceType(context) == 0;
    }

}
