package com.garlavo.iap.core.listener;

import com.garlavo.iap.core.IapResult;
import com.garlavo.iap.core.model.PurchasableItem;
import com.garlavo.iap.core.model.Receipt;

/**
 * Generic callback interface.
 */
public interface PurchaseListener {

    /**
     * Callback when the purchase finished.
     *
     * @param item    the requested item
     * @param iapResult the result of the purchase
     * @param receipt   the result receipt, could be null if the purchase was unsuccessful.
     */
    void onPurchaseFinished(PurchasableItem item, IapResult iapResult, Receipt receipt);

}
