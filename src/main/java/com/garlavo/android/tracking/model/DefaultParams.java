/*
 * Collects device and app details once, at construction, into tracking params. These are the OS,
 * model, client id, carrier, library and app version fields and the device type, plus the app name
 * only when it is non-empty. The setters add user fields, with booleans stored as the strings
 * "true" or "false".
 */
package com.garlavo.android.tracking.model;

import android.content.Context;
import android.text.TextUtils;

import com.garlavo.android.tracking.device.DeviceInfo;

public class DefaultParams extends TrackingParams {

    public DefaultParams(Context context) {
        put("_os", DeviceInfo.getOsVersion());
        put("_deviceType", DeviceInfo.getDeviceModel());
        put("_clientID", DeviceInfo.getDeviceKey(context));
        put("_carrierName", DeviceInfo.getSimOperatorName(context));
        put("_libVersion", "4.1.5-SNAPSHOT");
        put("appVersion", DeviceInfo.getVersionName(context));
        put("appShortVersion", DeviceInfo.getVersionCode(context));
        put("appType", DeviceInfo.getDeviceType(context));

        String appName = DeviceInfo.getAppName(context);
        if (!TextUtils.isEmpty(appName)) {
            put("_appName", appName);
        }
    }

    public DefaultParams setUserId(String userId) {
        put("userId", userId);
        return this;
    }

    public DefaultParams setTrackUsername(String trackUsername) {
        put("trackUsername", trackUsername);
        return this;
    }

    public DefaultParams setHasSubscription(boolean hasSubscription) {
        // String.valueOf stores a string, unlike TrackingParams.put(String, boolean), which stores
        // a Boolean.
        put("hasSubscription", String.valueOf(hasSubscription));
        return this;
    }

    public DefaultParams setVip(boolean vip) {
        put("isVip", String.valueOf(vip));
        return this;
    }

    public enum DeviceType {

        /**
         * Each code is sent as its decimal string through getValue, so ANDROID_PHONE becomes "8".
         */
        ANDROID_PHONE(8), ANDROID_TABLET(13), KINDLE(14), GOOGLE_TV(138), FIRE_TV(142);

        int code;

        DeviceType(int code) {
            this.code = code;
        }

        public String getValue() {
            return String.valueOf(code);
        }
    }
}
