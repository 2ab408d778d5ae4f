/*
 * Reports the outcome of a few service requests as analytics events. forRequest picks an event
 * prefix for the request and, for the two feed requests, a fixed error code. The caller then
 * passes either the server response to onResponse or a Volley failure to onError. Each path builds
 * an EventParams named prefix_SUCCESS or prefix_ERROR with phase "START" and sends it through the
 * TrackingManager singleton. trackSessionLost stands apart and needs no instance.
 */
package com.garlavo.app.core.tracking;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.garlavo.android.tracking.core.TrackingManager;
import com.garlavo.android.tracking.core.model.event.EventParams;
import com.garlavo.app.core.support.GeoBlackoutException;
import com.garlavo.services.ServiceRequest;
import com.garlavo.services.ServiceResponse;
import com.garlavo.services.request.LoginRequest;
import com.garlavo.services.request.PPTRequest;
import com.garlavo.services.request.PackagesRequest;
import com.garlavo.services.request.RegisterRequest;
import com.garlavo.services.response.NLSAbsCodeResponse;

import java.nio.charset.Charset;

public class ServiceTracker {

    // Returns null for requests that are not tracked.
    public static ServiceTracker forRequest(ServiceRequest request) {
        // Register and login carry no error code. Both feed requests share the "FEED" prefix and
        // differ only in the errorCode attached to their events; for example, a failing PPTRequest
        // yields FEED_ERROR with errorCode ERROR_PUBLISH_POINT.
        if (request instanceof RegisterRequest) {
            return new ServiceTracker("REGISTER", request);
        } else if (request instanceof LoginRequest) {
            return new ServiceTracker("LOGIN", request);
        } else if (request instanceof PackagesRequest) {
            return new ServiceTracker("FEED", request, "ERROR_PACKAGES");
        } else if (request instanceof PPTRequest) {
            return new ServiceTracker("FEED", request, "ERROR_PUBLISH_POINT");
        }
        return null;
    }

    /**
     * Sends a fixed SESSIONLOST/START event with no request context, which is why it is static.
     */
    public static void trackSessionLost() {
        EventParams p = new EventParams("SESSIONLOST", "START");
        TrackingManager.getInstance().track(p);
    }

    private String prefix;
    /**
     * Null for REGISTER and LOGIN trackers. When set, it is added as "errorCode" to every event,
     * including success events from trackResponse.
     */
    private String errorCode;
    private ServiceRequest service;

    private ServiceTracker(String prefix, ServiceRequest service) {
        this(prefix, service, null);
    }

    private ServiceTracker(String prefix, ServiceRequest service, String errorCode) {
        this.prefix = prefix;
        this.service = service;
        this.errorCode = errorCode;
    }

    /**
     * Only NLSAbsCodeResponse results are tracked; any other response type produces no event.
     */
    public void onResponse(ServiceResponse response) {
        if (response instanceof NLSAbsCodeResponse) {
            trackResponse((NLSAbsCodeResponse) response);
        }
    }

    public void onError(String url, VolleyError error) {
        if (error == null) {
            return;
        }
        // The event name always ends in ERROR here, whatever kind of failure occurred.
        EventParams p = new EventParams(eventName("ERROR"), "START");
        p.put("requestUrl", url);
        if (!TextUtils.isEmpty(errorCode)) {
            p.put("errorCode", errorCode);
        }
        // With a server reply, the body and status are reported; for example, status 503 gives
        // errorMessage "HTTP status code 503" and httpCode 503. Without one, GeoBlackoutException
        // is reported as "failedgeo" and anything else as "networking error".
        NetworkResponse response = error.networkResponse;
        if (response != null) {
            p.put("responseContent", decodeBody(response.data));
            p.put("errorMessage", "HTTP status code " + response.statusCode);
            p.put("httpCode", response.statusCode);
        } else {
            p.put("errorMessage",
                    error instanceof GeoBlackoutException ? "failedgeo" : "networking error");
        }

        TrackingManager.getInstance().track(p);
    }

    private String decodeBody(byte[] body) {
        // A null or empty body becomes "", so responseContent is never null; other bodies are
        // decoded as UTF-8.
        if (body == null || body.length == 0) return "";
        return new String(body, Charset.forName("UTF-8"));
    }

    /**
     * Success or error is decided by the response's own isSuccess, and the response code goes
     * under "errorMessage" in both cases.
     */
    private void trackResponse(NLSAbsCodeResponse response) {
        EventParams p = new EventParams(
                eventName(
                        response.isSuccess() ? "SUCCESS" : "ERROR"),
                "START");
        if (!TextUtils.isEmpty(errorCode)) {
            p.put("errorCode", errorCode);
        }
        p.put("errorMessage", response.getCode());
        TrackingManager.getInstance().track(p);
    }

    /**
     * For example, prefix "LOGIN" and state "ERROR" give "LOGIN_ERROR".
     */
    private String eventName(String state) {
        return this.prefix + "_" + state;
    }
}
