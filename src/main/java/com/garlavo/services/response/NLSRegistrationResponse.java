/*
 * Registration outcome code, sharing the register message group with username checks.
 */
package com.garlavo.services.response;

public class NLSRegistrationResponse extends NLSAbsCodeResponse {

    @Override
    protected String getMessageGroup() {
        return "register";
    }
}
