package com.garlavo.lidom.nlservices.request;

import com.garlavo.services.request.PurchaseRequest;

/**
 * Only the method path is overridden here. Everything else comes from PurchaseRequest.
 */
public class AppPurchaseRequest extends PurchaseRequest {

    @Override
    public String getMethodName() {
        return "/secure/register";
    }
}
