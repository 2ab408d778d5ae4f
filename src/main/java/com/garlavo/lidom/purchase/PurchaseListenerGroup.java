/*
 * Fans one billing task out to every registered listener in the order they were added. The call is
 * skipped entirely when receipts are null or empty. The group itself reports as asynchronous.
 */
package com.garlavo.lidom.purchase;

import com.garlavo.iap.core.Described;
import com.garlavo.iap.core.model.Receipt;
import com.garlavo.iap.core.task.BillingTask;

import java.util.ArrayList;
import java.util.List;

public class PurchaseListenerGroup implements BillingTask {

    /**
     * Duplicates are allowed, and a listener added twice runs twice.
     */
    private final List<PurchaseListenerBase> listeners = new ArrayList<>();

    public void addListener(PurchaseListenerBase listener) {
        listeners.add(listener);
    }

    @Override
    public void execute(Described iapService, List<Receipt> receipts, BillingTask.TaskType taskType) {
        if (listeners != null && receipts != null && !receipts.isEmpty()) {
            for (BillingTask billingTask : listeners) {
                billingTask.execute(iapService, receipts, taskType);
            }
        }
    }

    @Override
    public boolean isSynchronous() {
        return false;
    }
}
