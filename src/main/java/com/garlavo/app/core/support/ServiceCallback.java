/*
 * Volley listener for both successful results and errors.
 */
package com.garlavo.app.core.support;

import com.android.volley.Response;

public interface ServiceCallback<T> extends Response.ErrorListener, Response.Listener<T> {
}
