/*
 * Builds the orders call with no parameters, sent as GET; the user is known only by the session
 * cookie NLSClient keeps for every NLSRequest.
 */
package com.garlavo.services.request;

import com.garlavo.services.NLSRequest;
import com.garlavo.services.response.NLSPayPerViewOrdersResponse;

/**
 * The pay-per-view orders of the signed-in user.
 */
public class NLSPayPerViewOrdersRequest extends NLSRequest<NLSPayPerViewOrdersResponse> {

    public NLSPayPerViewOrdersRequest() {
        super("/secure/orders", NLSPayPerViewOrdersResponse.class, false);
    }
}
