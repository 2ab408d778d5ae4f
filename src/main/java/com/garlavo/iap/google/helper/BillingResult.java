package com.garlavo.iap.google.helper;

/**
 * The answer of one {@link BillingHelper} operation. The codes are Google Play's billing response
 * codes (0 OK, 1 user canceled, 3 billing unavailable, 7 item already owned, ...) and the helper's
 * own negative codes (-1002 bad response, -1003 verification failed, -1005 user canceled,
 * -1006 unknown purchase response); {@link com.garlavo.iap.google.GoogleResult} maps them.
 */
public class BillingResult {

    private final int responseCode;

    public BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public boolean isSuccess() {
        return responseCode == 0;
    }

    @Override
    public String toString() {
        return "BillingResult{responseCode=" + responseCode + '}';
    }
}
