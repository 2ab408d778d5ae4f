/*
 * Username check outcome, with failure messages under the nl.core.register keys.
 */
package com.garlavo.services.response;

public class NLSCheckUsernameResponse extends NLSAbsCodeResponse {

    @Override
    protected String getMessageGroup() {
        return "register";
    }
}
