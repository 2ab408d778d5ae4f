package com.garlavo.services.request;

import com.garlavo.services.NLSRequest;
import com.garlavo.services.response.NLSPurchaseResponse;

/**
 * Asks the services to bring the account's entitlements up to date after a purchase.
 */
public class AccountSyncRequest extends NLSRequest<NLSPurchaseResponse> {

    public AccountSyncRequest(String email) {
        super("/secure/accountsync", NLSPurchaseResponse.class, true);
        setParam("email", email);
    }
}
