/*
 * Extends the Google billing manager so that bundle purchases are reported to analytics when the
 * purchase flow launches. purchaseBundle stores the bundle models and then starts a normal
 * purchase. launchPurchaseFlow sends whatever models are stored before handing off to the base
 * class.
 */
package com.garlavo.lidom.application.managers;

import android.content.Context;

import com.garlavo.iap.core.listener.PurchaseListener;
import com.garlavo.iap.core.model.PurchasableItem;
import com.garlavo.iap.google.GoogleIapConfig;
import com.garlavo.iap.google.GoogleIapManager;
import com.garlavo.lidom.nlservices.bean.LidomBundlePurchaseModels;
import com.garlavo.lidom.util.AnalyticsTracker;

public class LidomBillingManager extends GoogleIapManager {

    public LidomBillingManager(Context context, GoogleIapConfig config) {
        super(context, config);
    }

    /**
     * Holds the models from the latest purchaseBundle call; it is null before the first call and
     * kept until the next one.
     */
    private LidomBundlePurchaseModels bundleModels;

    public void purchaseBundle(PurchasableItem item, PurchaseListener listener, final LidomBundlePurchaseModels models)
    {
        // Set before super.purchase, so the models are in place when launchPurchaseFlow reads
        // them.
        bundleModels = models;
        super.purchase(item,listener);
    }


    @Override
    protected void launchPurchaseFlow(PurchasableItem item, final PurchaseListener listener){
        AnalyticsTracker.trackPurchaseBilling(bundleModels);
        super.launchPurchaseFlow(item,listener);
    }
}
