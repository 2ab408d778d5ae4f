package com.garlavo.services.request;

import com.garlavo.services.NLSRequest;
import com.garlavo.services.response.NLSAccessTokenResponse;

/**
 * Asks for a fresh access token for the current session.
 */
public class AccessTokenRequest extends NLSRequest<NLSAccessTokenResponse> {

    public AccessTokenRequest() {
        super("/secure/accesstoken", NLSAccessTokenResponse.class, true);
    }
}
