package com.garlavo.app.core.support;

import com.android.volley.VolleyError;
import com.android.volley.NoConnectionError;
import com.garlavo.engine.application.config.AppConfig;

public abstract class BaseCallback<T> implements ResponseCallback, ServiceCallback<T> {

    /**
     * Errors of type NoConnectionError are reported through onError with the localized network error message; all
     * others go to onFailure unchanged.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        if (isNetworkError(error)) {
            onError(AppConfig.Localization.MessageLookup.getMessage("nl.message.networkerrormsg"));
        } else {
            onFailure(error);
        }
    }

    public static boolean isNetworkError(VolleyError e) {
        return e instanceof NoConnectionError;
    }
}
