/*
 * Binds unsaved Google billing purchases to the account one by one and blocks on each request. A
 * receipt is bound when its original is a BillingPurchase and IapManager reports no saved
 * transaction for it. After a successful bind, the transaction is cleared and an account sync
 * request is queued. Because each bind waits on a future with no timeout, execute holds its
 * calling thread until every bind finishes.
 */
package com.garlavo.lidom.purchase;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.toolbox.RequestFuture;
import com.garlavo.app.core.application.manager.ApiManager;
import com.garlavo.app.core.request.ServiceRequest;
import com.garlavo.common.request.RequestManager;
import com.garlavo.iap.core.Described;
import com.garlavo.iap.core.model.Receipt;
import com.garlavo.iap.core.task.BillingTask;
import com.garlavo.iap.google.helper.BillingPurchase;
import com.garlavo.lidom.application.managers.IapManager;
import com.garlavo.lidom.nlservices.request.IapBindRequest;
import com.garlavo.services.request.AccountSyncRequest;
import com.garlavo.services.response.NLSPurchaseResponse;

import java.util.List;
import java.util.concurrent.ExecutionException;

public class PurchaseSyncListener extends PurchaseListenerBase {

    /**
     * The field is static, so each new instance overwrites the context shared by all instances.
     */
    private static Context appContext;

    public PurchaseSyncListener(Context context) {
        appContext = context;
    }

    @Override
    public void execute(Described iapService, List<Receipt> receipts, BillingTask.TaskType taskType) {
        if (receipts != null && !receipts.isEmpty()) {
            for (Receipt receipt : receipts) {
                Object tag = receipt.getOriginal();
                // Receipts are handled sequentially, each waiting for its own bind response before
                // the next starts.
                if (tag != null && tag instanceof BillingPurchase && !IapManager.getInstance().isTransactionSaved(receipt)) {
                    bindPurchase(receipt, (BillingPurchase) tag);
                }
            }
        }

    }

    private void bindPurchase(Receipt receipt, BillingPurchase billingPurchase) {
        // Receipts that are not available, and all receipts while the device is unlinked, are
        // skipped here.
        if (receipt == null || !receipt.isAvailable() || billingPurchase == null || !ApiManager.getInstance().isDeviceLinked()) {
            return;
        }
        // The transaction is cleared and the account synced only after the server confirms the
        // bind.
        boolean success = bindSync(billingPurchase);
        if (success) {
            IapManager.getInstance().clearTransaction(receipt);
            syncAccount();
        }
    }

    // Sends the bind request and blocks until its response arrives.
    private boolean bindSync(BillingPurchase billingPurchase) {
        boolean success;
        try {
            RequestFuture<NLSPurchaseResponse> future = RequestFuture.newFuture();
            IapBindRequest request = new IapBindRequest(billingPurchase);
            ServiceRequest serviceRequest = new ServiceRequest(request, future, future);
            RequestManager.getInstance().addRequest(serviceRequest);
            // get() waits without a timeout. Interruption or a request error is logged and counted
            // as failure.
            NLSPurchaseResponse resp = future.get();
            success = resp.isSuccess();
        } catch (InterruptedException | ExecutionException e) {
            success = false;
            e.printStackTrace();
        }
        return success;
    }

    private void syncAccount() {
        // The device token is sent as the sync identifier, and nothing is sent when it is empty.
        // The future is never awaited, so the sync response is ignored.
        String email = ApiManager.getInstance().getDeviceToken();
        if (!TextUtils.isEmpty(email)) {
            RequestFuture<NLSPurchaseResponse> future = RequestFuture.newFuture();
            AccountSyncRequest syncRequest = new AccountSyncRequest(email);
            ServiceRequest serviceRequest = new ServiceRequest(syncRequest, future, future);
            RequestManager.getInstance().addRequest(serviceRequest);
        }
    }
}
