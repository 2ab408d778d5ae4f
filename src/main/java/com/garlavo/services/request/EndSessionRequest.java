package com.garlavo.services.request;

import com.garlavo.services.NLSRequest;
import com.garlavo.services.response.NLSEndSessionResponse;

/**
 * Ends the session the services keep for this client.
 */
public class EndSessionRequest extends NLSRequest<NLSEndSessionResponse> {

    public EndSessionRequest() {
        super("/secure/logout", NLSEndSessionResponse.class, true);
    }
}
