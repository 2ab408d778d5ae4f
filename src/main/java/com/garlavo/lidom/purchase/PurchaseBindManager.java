/*
 * Process-wide singleton, created lazily with double-checked locking on a volatile field. It binds
 * available Google billing receipts to the account through asynchronous requests. It counts
 * requests still in flight, and on each successful response clears the stored transaction. Once no
 * request is pending and any bind has succeeded, it links the stored device.
 */
package com.garlavo.lidom.purchase;

import com.android.volley.VolleyError;
import com.garlavo.app.core.application.manager.ApiManager;
import com.garlavo.app.core.request.ServiceRequest;
import com.garlavo.app.core.support.ServiceCallback;
import com.garlavo.common.request.RequestManager;
import com.garlavo.iap.core.model.Receipt;
import com.garlavo.iap.google.helper.BillingPurchase;
import com.garlavo.lidom.application.managers.IapManager;
import com.garlavo.lidom.nlservices.request.IapBindRequest;
import com.garlavo.services.response.NLSPurchaseResponse;

public class PurchaseBindManager {

    private static volatile PurchaseBindManager instance;
    /**
     * Incremented when a bind request is queued and decremented in either callback.
     */
    private int pendingRequests;
    /**
     * Once set to true it stays true, because it is only ever ORed.
     */
    private boolean succeeded;

    private PurchaseBindManager() {

    }

    public static PurchaseBindManager getInstance() {
        if (instance == null) {
            synchronized (PurchaseBindManager.class) {
                if (instance == null) {
                    instance = new PurchaseBindManager();
                }
            }
        }
        return instance;
    }

    public void bindIfEligible(final Receipt receipt) {
        // Like PurchaseSyncListener, this binds only receipts that report isAvailable().
        if (receipt != null && receipt.isAvailable()) {
            bindPurchase(receipt);
        }
    }

    private void bindPurchase(final Receipt receipt) {
        final Object tag = receipt.getOriginal();
        // Only receipts backed by a BillingPurchase are sent. Others are dropped without touching
        // the pending count.
        if (tag != null && tag instanceof BillingPurchase) {
            pendingRequests++;
            ServiceCallback<NLSPurchaseResponse> callback = new ServiceCallback<NLSPurchaseResponse>() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Errors only decrement the count. Linking is triggered solely from a
                    // successful response's callback.
                    pendingRequests--;
                }

                @Override
                public void onResponse(NLSPurchaseResponse resp) {
                    pendingRequests--;
                    // A failed response decrements the count but does not call onBindResult. For
                    // example, if bind A succeeds while B is still pending, the count is 1 and no
                    // link happens. If B then succeeds, the count reaches 0 and the device is
                    // linked.
                    if (resp.isSuccess()) {
                        IapManager.getInstance().clearTransaction(receipt);
                        onBindResult(resp.isSuccess());
                    }
                }
            };
            IapBindRequest request = new IapBindRequest((BillingPurchase) tag);
            ServiceRequest serviceRequest = new ServiceRequest(request, callback, callback);
            RequestManager.getInstance().addRequest(serviceRequest);
        }
    }

    // Once no bind request is pending and at least one succeeded, relinks the stored device.
    private void onBindResult(boolean responseSucceeded) {
        this.succeeded = this.succeeded || responseSucceeded;
        if (pendingRequests == 0 && succeeded) {
            // Both callbacks are empty, so the link result is ignored.
            ApiManager.getInstance().linkStoredDevice(new ServiceCallback() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }

                @Override
                public void onResponse(Object resp) {

                }
            });
        }
    }
}
