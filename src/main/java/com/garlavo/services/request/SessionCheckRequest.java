package com.garlavo.services.request;

import com.garlavo.services.NLSRequest;
import com.garlavo.services.response.NLSSessionCheckResponse;

/**
 * Asks whether the session is still signed in, and for the server time.
 */
public class SessionCheckRequest extends NLSRequest<NLSSessionCheckResponse> {

    public SessionCheckRequest() {
        super("/service/sessioncheck", NLSSessionCheckResponse.class, false);
    }
}
