package com.garlavo.iap.core.model;

import java.io.Serializable;

/**
 * The class represents the in-app purchasable implement.
 */
public class PurchasableItem implements Serializable {

    /* The sku of the in-app implement */
    private String sku;

    /* The purchase type of the in-app implement. */
    private PurchaseType purchaseType;

    /* The developer custom data of the in-app implement */
    private String customData;


    /**
     * Main constructor.
     *
     * @param sku  the sku of the in-app implement.
     * @param type the purchase type of the in-app implement.
     */
    public PurchasableItem(String sku, PurchaseType type) {
        // Neither argument is checked for null. GoogleIapManager.launchPurchaseFlow starts no
        // purchase flow for a type other than CONSUMABLE or SUBSCRIPTION, including null.
        this.sku = sku;
        this.purchaseType = type;
    }

    /**
     * @return the sku of the in-app implement.
     */
    public String getSku() {
        return sku;
    }

    /**
     * @return the type of the in-app implement.
     */
    public PurchaseType getType() {
        return purchaseType;
    }

    /**
     * @return the developer payload of the in-app implement.
     */
    public String getCustomData() {
        // This may be null. GoogleIapManager.launchPurchaseFlow sends a null value to the helper
        // as an empty string.
        return customData;
    }

    @Override
    public String toString() {
        return "PurchasableItem{" +
                "sku='" + sku + '\'' +
                ", type=" + purchaseType +
                ", customData=" + customData +
                '}';
    }

}
