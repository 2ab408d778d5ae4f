/*
 * Connects in-app billing to the backend. It builds the billing client from config, tracks pending
 * purchase orders in shared preferences, binds purchases to the service and then links the device.
 * After each config load, a new LidomBillingManager takes the place of the old one, and
 * getPurchaseRecords reads receipts from it. A purchase goes from purchase to bindPurchase, which
 * clears the stored order on success, and then to linkDevice, with the outcome passed to the
 * caller's PurchaseCallback. appContext is set only in createBillingClient, so the preference
 * helpers need a config load to have happened first.
 */
package com.garlavo.lidom.application.managers;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.garlavo.app.core.application.manager.ApiManager;
import com.garlavo.app.core.request.ServiceRequest;
import com.garlavo.app.core.support.ServiceCallback;
import com.garlavo.common.request.RequestManager;
import com.garlavo.engine.application.EngineModule;
import com.garlavo.engine.application.source.ConfigSource;
import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.iap.core.IapResult;
import com.garlavo.iap.core.listener.CompositeListener;
import com.garlavo.iap.core.listener.SetupListener;
import com.garlavo.iap.core.model.PurchasableItem;
import com.garlavo.iap.core.model.PurchaseType;
import com.garlavo.iap.core.model.Receipt;
import com.garlavo.iap.core.model.ReceiptList;
import com.garlavo.iap.google.GoogleIapConfig;
import com.garlavo.iap.google.helper.BillingPurchase;
import com.garlavo.lidom.nlservices.request.IapBindRequest;
import com.garlavo.lidom.purchase.PurchaseBindManager;
import com.garlavo.lidom.purchase.PurchaseListenerGroup;
import com.garlavo.lidom.purchase.PurchaseSyncListener;
import com.garlavo.lidom.util.AppPreferences;
import com.garlavo.services.response.NLSDeviceLinkResponse;
import com.garlavo.services.response.NLSPurchaseResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class IapManager extends EngineModule {
    /**
     * Static, and assigned only in createBillingClient; it is null until the first config load.
     */
    private static Context appContext;
    private LidomBillingManager billingClient;

    /**
     * onComplete runs after both the bind and the device link succeed. onPurchaseFailed gets the
     * server code when the bind is rejected. onResultMessage gets the link failure message, or
     * null when there is no reply. onError gets request errors.
     */
    public interface PurchaseCallback {
        void onComplete();

        void onResultMessage(String message);

        void onError(Throwable error);

        void onPurchaseFailed(String reason);
    }

    public static IapManager getInstance() {
        return (IapManager) EngineModule.ModuleRegistry.get("app.manager.iab");
    }

    public static LidomBillingManager getBillingClient() {
        return getInstance().billingClient;
    }

    @Override
    protected void onCreate(Application application) {
        super.onCreate(application);

        AppConfig.getInstance().addConfigListener(new AppConfig.ConfigListener() {
            @Override
            public void onConfigLoaded(AppConfig appConfig, ConfigSource configSource, boolean update) {
                // Every config load builds a new client and stores it here, replacing the previous
                // one.
                billingClient = createBillingClient(application.getApplicationContext());
                billingClient.addListener(subscriptionListener);
                billingClient.setup(purchaseListener);
            }
        });
    }

    private LidomBillingManager createBillingClient(Context context)
    {
        appContext = context;
        // The verification key is read from the purchase settings in config.
        String appPublicKey = AppConfig.Localization.getParam("nl.service.purchase.settings", "base64EncodedPublicKey");
        GoogleIapConfig config = new GoogleIapConfig(appPublicKey);
        config.setEnabled(true);
        LidomBillingManager client = new LidomBillingManager(context, config);

        PurchaseListenerGroup listenerGroup = new PurchaseListenerGroup();
        // PurchaseSyncListener is wrapped in a group, and the group is added to the client as a
        // task.
        listenerGroup.addListener(new PurchaseSyncListener(context));

        client.addTask(listenerGroup);

        return client;
    }

    public void addPurchaseOrder(Receipt receipt) {
        AppPreferences.addPurchaseOrder(appContext, receipt);
    }

    public void clearTransaction(Receipt receipt) {
        // Removes the pending order and records the receipt as complete. bindPurchase calls this
        // after a successful bind.
        AppPreferences.removePurchaseOrder(appContext, receipt);
        AppPreferences.setPurchaseComplete(appContext, receipt);
    }

    /**
     * Removes the given id from the stored pending orders.
     */
    public void saveOrderId(String orderId) {
        AppPreferences.removePurchaseOrder(appContext, orderId);
    }

    // True only when the latest stored order id matches an available receipt;
    // otherwise that order id is handed to saveOrderId.
    public boolean hasPendingOrder() {
        boolean hasPendingOrder = false;

        if (AppPreferences.hasPurchaseOrders(appContext)) {
            String latestOrder = getPendingOrderId();
            if (latestOrder != null) {
                List<Receipt> receipts = getPurchaseRecords();
                if (receipts == null) {
                    saveOrderId(latestOrder);
                } else {
                    List<String> orderIds = new ArrayList<String>();
                    for (Receipt receipt : receipts) {
                        orderIds.add(receipt.getOrderId());
                    }
                    // For example, with stored id A and receipts A and B, the result is true. With
                    // only receipt B, A is removed and the result is false.
                    if (!orderIds.contains(latestOrder)) {
                        saveOrderId(latestOrder);
                    } else {
                        hasPendingOrder = true;
                    }
                }
            }
        }
        return hasPendingOrder;
    }


    private String getPendingOrderId() {
        String orderId = null;
        // Returns the id that the set's iterator yields last, or null when the set is missing or
        // empty. The set's iteration order decides which id that is.
        Set<String> orderIds = PreferenceManager.getDefaultSharedPreferences(appContext).getStringSet("com.garlavo.lidom.share.preferences.SHARE_PREFERENCES_PURCHASE_OREDER_ID", null);
        if (orderIds != null && !orderIds.isEmpty()){
            for (Iterator<String> iterator = orderIds.iterator(); iterator.hasNext();) {
                orderId = iterator.next();
            }
        }
        return orderId;
    }

    public boolean isTransactionSaved(Receipt receipt) {
        // A null receipt counts as saved. Otherwise the boolean stored under its order id decides,
        // and it is false when absent.
        if (receipt == null) return true;
        return PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean(receipt.getOrderId(), false);
    }

    public void purchase(final Receipt receipt, final PurchaseCallback callback) {
        bindPurchase(receipt, new ServiceCallback<NLSPurchaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }

            @Override
            public void onResponse(NLSPurchaseResponse response) {
                // bindPurchase turns a null reply into an error, so response is non-null here.
                if (response.isSuccess()) {
                    linkDevice(callback);
                } else {
                    if (callback != null) {
                        callback.onPurchaseFailed(response.getCode());
                    }
                }
            }
        });
    }


    private void bindPurchase(final Receipt receipt, final ServiceCallback listener) {
        // The receipt's original is cast to BillingPurchase, the type IapBindRequest takes. A
        // missing receipt or original reports an error without sending any request.
        final BillingPurchase purchase = receipt == null ? null : (BillingPurchase) receipt.getOriginal();
        if (receipt == null || purchase == null) {
            listener.onErrorResponse(null);
            return;
        }

        ServiceCallback callback = new ServiceCallback<NLSPurchaseResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onErrorResponse(error);
                }
            }

            @Override
            public void onResponse(NLSPurchaseResponse response) {
                if (response == null) {
                    if (listener != null) {
                        listener.onErrorResponse(null);
                    }
                    return;
                }
                if (response.isSuccess()) {
                    // The stored order is cleared only after a successful bind, and before the
                    // caller's listener runs.
                    clearTransaction(receipt);
                }
                if (listener != null) {
                    listener.onResponse(response);
                }
            }
        };

        RequestManager.getInstance().add(new ServiceRequest(new IapBindRequest(purchase), callback, callback));
    }

    private void linkDevice(final PurchaseCallback callback) {
        final ServiceCallback<NLSDeviceLinkResponse> deviceLinkCallback = new ServiceCallback<NLSDeviceLinkResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }

            @Override
            public void onResponse(NLSDeviceLinkResponse response) {
                if (response != null) {
                    if (response.isSuccess()) {
                        if (callback != null) {
                            callback.onComplete();
                        }
                    } else {
                        if (callback != null) {
                            callback.onResultMessage(response.getResultMsg());
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onResultMessage(null);
                    }
                }
            }
        };
        // Links using the device data already stored by ApiManager, and the reply is mapped onto
        // the PurchaseCallback.
        ApiManager.getInstance().linkStoredDevice(deviceLinkCallback);
    }

    public void restoreSubscriptions() {
        List<Receipt> receipts = getPurchaseRecords();
        if (receipts != null) {
            for (Receipt receipt : receipts) {
                if (receipt == null || !receipt.isAvailable())
                    continue;

                // Only available subscription receipts not yet marked saved are passed on, and
                // PurchaseBindManager decides whether each one is bound.
                if (receipt.getType() == PurchaseType.SUBSCRIPTION) {
                    if (!isTransactionSaved(receipt)) {
                        PurchaseBindManager.getInstance().bindIfEligible(receipt);
                    }
                }
            }
        }
    }

    public List<Receipt> getPurchaseRecords() {
        ArrayList<Receipt> receipts;

        // Before the first config load there is no client, so the result is null.
        ReceiptList list = billingClient == null ? null : billingClient.snapshotReceipts();
        receipts = list == null ? null : list.getAvailableReceipts();

        // Returns null instead of an empty list, so callers only need to check for null.
        return list == null || receipts == null || receipts.isEmpty() ? null : receipts;
    }

    public Receipt findLatestPurchase()
    {
        List<Receipt> receipts = getPurchaseRecords();
        Receipt receipt = null;
        if (receipts != null) {
            for (Receipt item : receipts) {
                // Keeps the last available receipt whose order id equals the pending id. The
                // pending id is re-read for each receipt.
                if (item.isAvailable() && TextUtils.equals(item.getOrderId(), getPendingOrderId())) {
                    receipt = item;
                }
            }
        }

        return receipt;
    }

    private final SetupListener purchaseListener = new SetupListener() {

        @Override
        public void onSetupFinished(IapResult result) {
        }
    };

    private final CompositeListener subscriptionListener = new CompositeListener() {

        @Override
        public void onSetupFinished(IapResult result) {

        }

        @Override
        public void onPurchaseFinished(PurchasableItem item, IapResult result, Receipt receipt) {

        }

        @Override
        public void onQueryFinished(final IapResult result, final ReceiptList list) {

        }
    };
}
