/*
 * Callback for request failures and for plain error messages.
 */
package com.garlavo.app.core.support;

import com.android.volley.VolleyError;

public interface ResponseCallback {
    void onFailure(VolleyError error);

    void onError(String message);
}
