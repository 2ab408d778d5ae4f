/*
 * Wraps a billing helper behind the base IAP controller: setup disposes any old helper, builds a
 * new one and starts it, and purchase launches a buy flow for a consumable or a subscription. Each
 * entry point first checks the enabled, supported, available and busy state and reports a failure
 * at once through the base controller with a GoogleResult code. Helper callbacks return through
 * the inner listener classes, which turn BillingResult and BillingPurchase into GoogleResult and
 * GoogleReceipt. Flag 2 is set while setup runs and is swapped for flag 4 when it ends, and flag 8
 * is held while a purchase flow is open.
 */
package com.garlavo.iap.google;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.garlavo.iap.core.BaseIapController;
import com.garlavo.iap.core.IapLogger;
import com.garlavo.iap.core.IapResult;
import com.garlavo.iap.core.listener.PurchaseListener;
import com.garlavo.iap.core.listener.QueryListener;
import com.garlavo.iap.core.listener.SetupListener;
import com.garlavo.iap.core.model.PurchasableItem;
import com.garlavo.iap.core.model.PurchaseType;
import com.garlavo.iap.core.model.Receipt;
import com.garlavo.iap.core.model.ReceiptList;
import com.garlavo.iap.google.helper.BillingHelper;
import com.garlavo.iap.google.helper.BillingInventory;
import com.garlavo.iap.google.helper.BillingPurchase;
import com.garlavo.iap.google.helper.BillingResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The Google in-app billing wrapper extends {@link BaseIapController}.
 */
public class GoogleIapManager extends BaseIapController {

    private static final IapLogger LOG2 = IapLogger.forClass(GoogleIapManager.class);
    /* The payment name of this in-app billing implementation. */
    public static String PAYMENT_NAME = "GOOGLE_IN_APP_PURCHASING";
    /* The enable/disable flag of this billing service. */
    private final boolean enabled;
    /* The settings of the billing service. Cannot be null. */
    private final GoogleIapConfig config;
    /* The Google IAP Helper instance. */
    private BillingHelper helper;

    /**
     * Main constructor.
     *
     * @param context  the {@link Context} to used by the Google {@link BillingHelper} instance
     * @param config   of the settings for Google {@link BillingHelper}
     */
    public GoogleIapManager(Context context, GoogleIapConfig config) {
        super(context);
        LOG2.infoWithArgs("create instance:[{}, {}]", context, config);
        this.config = config;
        // The enabled state is read from the config once, so calling setEnabled on the config
        // later has no effect on this instance.
        this.enabled = config.isEnabled();
    }

    /**
     * This name is passed as the payment name of every GoogleReceipt built here.
     */
    @Override
    public String describe() {
        return PAYMENT_NAME;
    }

    /**
     * Any previous helper is disposed before the checks run, even when setup then fails; immediate
     * failures pass true as the third argument, while results that arrive through the helper's
     * callback pass false.
     */
    public void setup(SetupListener listener) {
        LOG2.infoWithArgs("setup:[{}]", listener);
        if (helper != null) helper.dispose();
        if (!enabled) {
            LOG2.warn("setup, Failed: not enabled");
            onSetupFinished(new GoogleResult(IapResult.ResultCode.FAILED_NOT_ENABLED), true, listener);
        } else if (isBusy()) {
            LOG2.warn("setup, Failed: In Progressing");
            onSetupFinished(new GoogleResult(IapResult.ResultCode.FAILED_INPROGRESS), true, listener);
        } else {
            // Flag 2 is set before the helper starts, and it is removed in GoogleSetupListener or
            // GoogleInventoryListener when setup completes.
            addFlag(2);
            this.helper = new BillingHelper(context, config.getPublicKey());
            helper.startSetup(new GoogleSetupListener(listener));
        }
    }

    /**
     * The checks run in a fixed order and the first one that fails decides the code; for example,
     * a disabled manager on an unsupported store reports FAILED_NOT_ENABLED and shows no dialog.
     */
    public void purchase(final PurchasableItem item, final PurchaseListener listener) {
        LOG2.infoWithArgs("purchase:[{}, {}]", item, listener);
        if (!enabled) {
            LOG2.warn("purchase, Failed: not enabled");
            onPurchaseFinished(item, new GoogleResult(IapResult.ResultCode.FAILED_NOT_ENABLED),
                    null, true, listener);
        } else if (!isSupported()) {
            LOG2.warn("purchase, Failed: not supported");
            // When showErrorDialog returns true, the failure is reported from the dialog's click
            // handler with false; when it returns false, no dialog is shown and the failure is
            // reported at once with true.
            if (!showErrorDialog(
                    GoogleResources.GoogleStringResources.nl_message_iap_google_notsupport,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            onPurchaseFinished(item, new GoogleResult(IapResult.ResultCode.FAILED_NOT_SUPPORTED), null,
                                    false, listener);
                        }
                    })) {
                onPurchaseFinished(item, new GoogleResult(IapResult.ResultCode.FAILED_NOT_SUPPORTED), null,
                        true, listener);
            }
        } else if (!isAvailable()) {
            LOG2.warn("purchase, Failed: not available");
            // The same dialog-or-immediate pattern as the not-supported branch, here with
            // FAILED_NOT_AVAILABLE.
            if (!showErrorDialog(
                    GoogleResources.GoogleStringResources.nl_message_iap_google_accountnotlogin,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            onPurchaseFinished(item, new GoogleResult(IapResult.ResultCode.FAILED_NOT_AVAILABLE), null,
                                    false, listener);
                        }
                    })) {
                onPurchaseFinished(item, new GoogleResult(IapResult.ResultCode.FAILED_NOT_AVAILABLE), null,
                        true, listener);
            }
        } else if (isBusy()) {
            LOG2.warn("purchase, Failed: in progressing");
            // The same pattern again, with FAILED_INPROGRESS.
            if (!showErrorDialog(
                    GoogleResources.GoogleStringResources.nl_message_iap_google_inprogress,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            onPurchaseFinished(item, new GoogleResult(IapResult.ResultCode.FAILED_INPROGRESS), null,
                                    false, listener);
                        }
                    })) {
                onPurchaseFinished(item, new GoogleResult(IapResult.ResultCode.FAILED_INPROGRESS), null,
                        true, listener);
            }
        } else {
            // Flag 8 is set before the flow launches, and GooglePurchaseListener removes it when
            // the helper reports the result.
            addFlag(8);
            launchPurchaseFlow(item, listener);
        }
    }

    /**
     * Launch the purchase flow using the {@link BillingHelper}.
     *
     * @param item     the PurchaseItem to purchase.
     * @param listener the listener to be notified when the purchase finished.
     */
    protected void launchPurchaseFlow(PurchasableItem item, PurchaseListener listener) {
        String sku = item.getSku();
        PurchaseType type = item.getType();
        // Null custom data becomes an empty string before it is passed to the helper.
        String customData = item.getCustomData() == null ? "" : item.getCustomData();
        // A type that matches neither branch, such as null, starts no flow.
        if (PurchaseType.CONSUMABLE == type) {
            helper.buyProduct(getCurrentActivity(), sku, 12, new GooglePurchaseListener(item, listener),
                    customData);
        } else if (PurchaseType.SUBSCRIPTION == type) {
            helper.buySubscription(getCurrentActivity(), sku, 12, new GooglePurchaseListener(item, listener),
                    customData);
        }
    }

    @Override
    public boolean isBusy() {
        // The manager counts as busy only while a helper exists and reports work in progress, so
        // it is never busy before the first setup.
        return helper != null && helper.isInProgress();
    }

    public boolean isSupported() {
        // Support depends only on which installer package put the app on the device.
        return !isAmazonStore();
    }

    /**
     * @return <code>true</code> if the installer package name starts with "com.amazon".
     */
    private boolean isAmazonStore() {
        // The platform returns null here when the installer is not known, and that case counts as
        // supported.
        String storeId = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return storeId != null && storeId.startsWith("com.amazon");
    }

    public boolean isAvailable() {
        // All four conditions must hold, so nothing is available until the helper exists and
        // reports that its setup is done.
        return enabled && isSupported() && helper != null && helper.isSetupDone();
    }

    @Override
    public void onActivityResult(Activity a, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(a, requestCode, resultCode, data);
        // The base class always sees the activity result first, and it is forwarded to the helper
        // only after a completed setup.
        if (isAvailable()) {
            helper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The {@link BillingHelper.BillingPurchaseListener} implementation.
     */
    private class GooglePurchaseListener implements BillingHelper.BillingPurchaseListener {

        /* The item to pass to the purchase listener when the purchase finished */
        private PurchasableItem purchaseItem;

        /* The listener to be notified when the purchase finished. */
        private PurchaseListener listener;

        /**
         * Main constructor.
         *
         * @param purchaseItem the item to be purchased.
         * @param listener     the purchase finish listener.
         */
        public GooglePurchaseListener(PurchasableItem purchaseItem, PurchaseListener listener) {
            this.purchaseItem = purchaseItem;
            this.listener = listener;
        }

        @Override
        public void onPurchaseFinished(BillingResult result, BillingPurchase info) {
            LOG2.infoWithArgs("IabHelper.onIabPurchaseFinished:[{}, {}]", result, info);
            // The purchase flag is cleared before the result is reported.
            removeFlag(8);
            // A receipt is built even when info is null, and GoogleReceipt then leaves its fields
            // unset with isAvailable false, while a null result maps to FAILED.
            GoogleIapManager.this.onPurchaseFinished(purchaseItem, new GoogleResult(result),
                    new GoogleReceipt(info, GoogleIapManager.this.describe()), false,
                    listener);
            // The listener reference is released after its single report.
            this.listener = null;
        }

    }

    /**
     * The {@link BillingHelper.BillingSetupListener} wrapper.
     */
    private class GoogleSetupListener implements BillingHelper.BillingSetupListener {

        /* The listener could be notified when the setup finished. */
        private SetupListener listener;

        /**
         * Main constructor.
         *
         * @param listener the listener to be notified when the setup finished.
         */
        public GoogleSetupListener(SetupListener listener) {
            this.listener = listener;
        }

        @Override
        public void onSetupFinished(BillingResult result) {
            LOG2.infoWithArgs("IabHelper.onIabSetupFinished:[{}]", result);
            // After a successful setup, existing purchases are normally queried before setup is
            // reported; if the helper is still in progress, setup finishes at once without the
            // query.
            if (result != null && result.isSuccess()) {
                if (isBusy()) {
                    removeFlag(2);
                    addFlag(4);
                    GoogleIapManager.this.onSetupFinished(new GoogleResult(result), false, listener);
                } else {
                    helper.queryInventory(new GoogleInventoryListener(result, listener));
                }
            } else {
                // A null or failed result ends setup here, and a null result becomes FAILED
                // through GoogleResult.
                removeFlag(2);
                addFlag(4);
                GoogleIapManager.this.onSetupFinished(new GoogleResult(result), false, listener);
            }
            this.listener = null;
        }

    }

    /**
     * For setup, use this listener to query purchases.
     */
    private class GoogleInventoryListener implements BillingHelper.BillingInventoryListener {

        /**
         * The setup result is kept so that it, rather than the inventory query's result, is what
         * the setup listener finally receives.
         */
        private BillingResult setupResult;

        /* The listener could be notified when the setup finished */
        private SetupListener listener;

        public GoogleInventoryListener(BillingResult setupResult, SetupListener listener) {
            this.setupResult = setupResult;
            this.listener = listener;
        }

        @Override
        public void onInventoryLoaded(BillingResult result, BillingInventory inventory) {
            LOG2.infoWithArgs("IabHelper.onQueryInventoryFinished(setup):[{}, {}]", result, inventory);
            // A null inventory, or a null purchase list, leaves allReceipts null when it is passed
            // on.
            List<BillingPurchase> purchases = inventory == null ? null : inventory.getPurchases();
            ArrayList<Receipt> allReceipts = null;
            if (purchases != null) {
                allReceipts = new ArrayList<>();
                for (BillingPurchase purchase : purchases) {
                    allReceipts.add(new GoogleReceipt(purchase, GoogleIapManager.this.describe()));
                }
            }
            // The query result is reported first through the base controller; the callback then
            // ends the setup phase and reports the stored setup result, even if the query failed.
            onQueryFinished(new GoogleResult(result),
                    allReceipts, false, new QueryListener() {
                        @Override
                        public void onQueryFinished(IapResult iapResult, ReceiptList receipts) {
                            removeFlag(2);
                            addFlag(4);
                            onSetupFinished(new GoogleResult(setupResult), true, listener);
                        }
                    });
        }
    }
}
