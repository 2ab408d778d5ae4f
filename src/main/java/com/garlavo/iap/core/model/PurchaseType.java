package com.garlavo.iap.core.model;

/**
 * This Enum definds the purchasable type.
 */
public enum PurchaseType {

    /* The implement will purchase by consumption. */
    CONSUMABLE,
    /* The implement will purchase as subscription. */
    SUBSCRIPTION;
}
