/*
 * Session state from the server: the server's current time as text, plus login and
 * subscription-expiry flags. Check-games answers extend it with a refresh flag.
 */
package com.garlavo.services.response;

import com.garlavo.services.BaseResponse;

/**
 * currentDate is the server time, "yyyy-MM-dd'T'HH:mm:ss.SSS" in US/Eastern.
 */
public class NLSSessionCheckResponse extends BaseResponse {

    private String currentDate;
    private boolean loggedIn;
    private boolean subExpired;

    public String getCurrentDate() {
        return currentDate;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean isSubExpired() {
        return subExpired;
    }
}
