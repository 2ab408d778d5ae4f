package com.garlavo.services.request;

import com.garlavo.services.NLSRequest;
import com.garlavo.services.response.NLSPurchaseResponse;

import java.util.Locale;

/**
 * Hands an app store purchase to the services, which check the signed receipt and grant what was
 * bought to the signed-in user.
 */
public class PurchaseRequest extends NLSRequest<NLSPurchaseResponse> {

    public PurchaseRequest() {
        super("/secure/purchase", NLSPurchaseResponse.class, true);
    }

    public void setPaytype(PayType paytype) {
        setParam("paytype", paytype.name().toLowerCase(Locale.US));
    }

    /**
     * The purchase data exactly as the store signed it.
     */
    public void setReceipt(String receipt) {
        setParam("receipt", receipt);
    }

    public void setGoogleplayautorenew(AutoRenew autorenew) {
        setParam("googleplayautorenew", autorenew.name().toLowerCase(Locale.US));
    }

    public void setGoogleplaysignature(String signature) {
        setParam("googleplaysignature", signature);
    }

    public enum PayType {
        GOOGLEPLAY
    }

    public enum AutoRenew {
        ENABLE, DISABLE
    }
}
