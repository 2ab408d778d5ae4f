/*
 * Purchase outcome code, with failure messages under the nl.core.purchase keys.
 */
package com.garlavo.services.response;

public class NLSPurchaseResponse extends NLSAbsCodeResponse {

    @Override
    protected String getMessageGroup() {
        return "purchase";
    }
}
