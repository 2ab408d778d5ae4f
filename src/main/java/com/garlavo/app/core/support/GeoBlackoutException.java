/*
 * Request error that carries geo blackout details.
 */
package com.garlavo.app.core.support;

import com.android.volley.VolleyError;
import com.garlavo.services.bean.NLSFailedgeoInfo;

public class GeoBlackoutException extends VolleyError {

    private NLSFailedgeoInfo geoInfo;

    public GeoBlackoutException(NLSFailedgeoInfo info) {
        geoInfo = info;
    }

    /**
     * With geo info a fixed blackout message is returned; otherwise the base message.
     */
    @Override
    public String getMessage() {
        return geoInfo != null ? "App Geo Blackout." : super.getMessage();
    }
}
