/*
 * Routes the onErrorResponse that ServiceCallback requires to the abstract onError, so subclasses
 * handle errors through onError alone.
 */
package com.garlavo.app.core.listener;

import com.android.volley.VolleyError;
import com.garlavo.app.core.support.ServiceCallback;

/**
 * A ServiceCallback whose errors arrive at onError.
 */
public abstract class VolleyListener<T> implements ServiceCallback<T> {

    @Override
    public void onErrorResponse(VolleyError error) {
        onError(error);
    }

    public abstract void onError(VolleyError error);
}
