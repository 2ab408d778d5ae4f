package com.garlavo.iap.core.listener;

import com.garlavo.iap.core.IapResult;
import com.garlavo.iap.core.model.ReceiptList;

/**
 * Generic callback interface.
 */
public interface QueryListener {

    /**
     * Callback when the query finished.
     *
     * @param iapResult the result of the query
     * @param receipts  the result receipts, could be {@code null} if the query was unsuccessful.
     */
    void onQueryFinished(IapResult iapResult, ReceiptList receipts);

}
