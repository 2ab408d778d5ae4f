package com.garlavo.iap.google.helper;

import java.util.List;

/**
 * The purchases owned by the user, as answered by {@link BillingHelper#queryInventory}.
 */
public class BillingInventory {

    private final List<BillingPurchase> purchases;

    public BillingInventory(List<BillingPurchase> purchases) {
        this.purchases = purchases;
    }

    public List<BillingPurchase> getPurchases() {
        return purchases;
    }

    @Override
    public String toString() {
        return "BillingInventory{purchases=" + purchases + '}';
    }
}
