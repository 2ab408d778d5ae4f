package com.garlavo.iap.core;

/**
 * Retrieving a IAP Result by calling {@link PurchaseListener#onPurchaseFinished(PurchasableItem,
 * IapResult, Receipt)}
 */
public interface IapResult {

    /**
     * GoogleResult.isSuccess treats only SUCCESS as success. FAILED is also used for a null result
     * and for any response code it does not map.
     */
    enum ResultCode {
        SUCCESS,
        FAILED,
        FAILED_NOT_ENABLED,
        FAILED_NOT_SUPPORTED,
        FAILED_NOT_AVAILABLE,
        FAILED_USER_CANCELED,
        FAILED_INVALID_SKU,
        FAILED_ALREADY_OWNED_SKU,
        FAILED_INPROGRESS,
    }

    /**
     * @return {@code true} if operation was successful.
     */
    boolean isSuccess();

    /**
     * @return the {@link ResultCode} of this purchase operation.
     */
    ResultCode getCode();

}
