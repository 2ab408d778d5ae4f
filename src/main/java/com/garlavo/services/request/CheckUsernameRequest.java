package com.garlavo.services.request;

import com.garlavo.services.NLSRequest;
import com.garlavo.services.response.NLSCheckUsernameResponse;

/**
 * Succeeds when no account has that user name yet.
 */
public class CheckUsernameRequest extends NLSRequest<NLSCheckUsernameResponse> {

    public CheckUsernameRequest(String username) {
        super("/secure/checkusername", NLSCheckUsernameResponse.class, true);
        setParam("username", username);
    }
}
