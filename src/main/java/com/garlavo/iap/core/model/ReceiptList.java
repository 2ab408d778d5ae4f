package com.garlavo.iap.core.model;

import java.util.ArrayList;

/**
 * The wrapper for receipts.
 */
public class ReceiptList {

    /**
     * the origin receipt list, it is built from the original purchases.
     */
    private final ArrayList<Receipt> receipts;

    /**
     * Main constructor.
     *
     * @param receipts the origin purchases.
     */
    public ReceiptList(ArrayList<Receipt> receipts) {
        // A null argument becomes an empty list. A non-null list is kept by reference, so later
        // changes to it show up here.
        this.receipts = (receipts == null) ? new ArrayList<Receipt>(0) : receipts;
    }

    /**
     * @return the filtered available receipts in the original receipts, without the expired or
     * unpurchsed receipts.
     */
    public ArrayList<Receipt> getAvailableReceipts() {
        // This builds a new list on each call, so callers may modify it. A null element would
        // throw NullPointerException.
        ArrayList<Receipt> availableReceipts = new ArrayList<Receipt>();
        for (Receipt receipt : receipts) {
            if (receipt.isAvailable()) {
                availableReceipts.add(receipt);
            }
        }
        return availableReceipts;
    }

    @Override
    public String toString() {
        return "Receipts{" +
                "allReceipts=" + receipts +
                '}';
    }

}
