/*
 * Base for purchase listeners that report themselves as asynchronous unless a subclass overrides
 * isSynchronous.
 */
package com.garlavo.lidom.purchase;

import com.garlavo.iap.core.task.BillingTask;

public abstract class PurchaseListenerBase implements BillingTask {
    @Override
    public boolean isSynchronous() {
        return false;
    }
}
