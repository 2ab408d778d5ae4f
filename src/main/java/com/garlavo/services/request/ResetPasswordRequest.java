/*
 * Builds the POST reset-password call for one user name; a null username leaves the parameter out,
 * since setParam removes null values.
 */
package com.garlavo.services.request;

import com.garlavo.services.NLSRequest;
import com.garlavo.services.response.NLSResetPasswordResponse;

public class ResetPasswordRequest extends NLSRequest<NLSResetPasswordResponse> {

    public ResetPasswordRequest(String username) {
        super("/secure/resetpassword", NLSResetPasswordResponse.class, true);
        setParam("username", username);
    }
}
