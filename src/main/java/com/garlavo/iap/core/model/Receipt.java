package com.garlavo.iap.core.model;

/**
 * Receipt interface.
 */
public interface Receipt {

    /**
     * @return the purchase type of this in-app billing operation.
     */
    PurchaseType getType();

    /**
     * @return the unique order identifier of this in-app billing operation.
     */
    String getOrderId();

    /**
     * @return {@code true} if this in-app billing operation is still available.
     */
    boolean isAvailable();

    /**
     * @return the store specific object represents the in-app billing operation.
     */
    Object getOriginal();

}
