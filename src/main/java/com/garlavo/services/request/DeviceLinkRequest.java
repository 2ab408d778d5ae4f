package com.garlavo.services.request;

import android.content.Context;
import android.provider.Settings;

/**
 * Links this device to the account, either with the user's credentials or with the token a
 * previous link returned.
 */
public class DeviceLinkRequest extends LoginRequest {

    public DeviceLinkRequest(Context context, String username, String password) {
        setParam("username", username);
        setParam("password", password);
        setParam("deviceid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public DeviceLinkRequest(String token) {
        setParam("token", token);
    }
}
