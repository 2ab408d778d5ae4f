package com.garlavo.lidom.nlservices.request;

import com.garlavo.services.b.q;

/**
 * Only the method path is overridden here. Everything else comes from q.
 */
public class AppPurchaseRequest extends q {

    @Override
    public String getMethodName() {
        return "/secure/register";
    }
}
