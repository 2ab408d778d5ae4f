/*
 * Builds the subscriptions call with no parameters, sent as GET; the session cookie NLSClient
 * keeps identifies the user.
 */
package com.garlavo.services.request;

import com.garlavo.services.NLSRequest;
import com.garlavo.services.response.NLSSubscriptionsResponse;

/**
 * The subscriptions of the signed-in user.
 */
public class NLSSubscriptionsRequest extends NLSRequest<NLSSubscriptionsResponse> {

    public NLSSubscriptionsRequest() {
        super("/secure/subscriptions", NLSSubscriptionsResponse.class, false);
    }
}
