/*
 * Password reset outcome code, with messages under the nl.core.resetpassword keys.
 */
package com.garlavo.services.response;

public class NLSResetPasswordResponse extends NLSAbsCodeResponse {

    @Override
    protected String getMessageGroup() {
        return "resetpassword";
    }
}
