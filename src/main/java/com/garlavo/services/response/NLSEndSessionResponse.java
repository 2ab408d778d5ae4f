/*
 * Session-end outcome code, with messages from the devicelinking group.
 */
package com.garlavo.services.response;

public class NLSEndSessionResponse extends NLSAbsCodeResponse {

    @Override
    protected String getMessageGroup() {
        return "devicelinking";
    }
}
