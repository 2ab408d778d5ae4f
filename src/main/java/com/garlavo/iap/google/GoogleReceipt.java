package com.garlavo.iap.google;

import com.garlavo.iap.core.model.PurchaseType;
import com.garlavo.iap.core.model.Receipt;
import com.garlavo.iap.google.helper.BillingPurchase;

/**
 * The implement of {@link Receipt} for Google in-app billing receipt.
 */
public class GoogleReceipt implements Receipt {

    /**
     * The payment name of the billing service.
     */
    private final String paymentName;

    /**
     * The stoke keeping unit of this receipt.
     */
    private String sku;

    /**
     * The purchase type of this in-app billing operation.
     */
    private PurchaseType purchaseType;

    /**
     * The order identifier of this in-app billing operation.
     */
    private String orderId;

    /**
     * The purchase time of this in-app billing operation.
     */
    private long purchaseTime;

    /**
     * The in-app billing operation available status.
     */
    private boolean available;

    /**
     * The developer payload field of this in-app billing operation.
     */
    private String customData;

    private BillingPurchase purchase;

    /**
     * Main constructor.
     *
     * @param paymentName the payment name of the billing service.
     * @param purchase    the original access identifier for the in-app billing operation.
     */
    public GoogleReceipt(BillingPurchase purchase, String paymentName) {
        this.paymentName = paymentName;
        // For a null purchase every field stays unset, and available stays false.
        if (purchase != null) {
            this.sku = purchase.getSku();
            this.orderId = purchase.getOrderId();
            this.purchaseTime = purchase.getPurchaseTime();
            // Every receipt built from a non-null purchase is available, so
            // ReceiptList.getAvailableReceipts filters out only receipts with a null purchase.
            this.available = true;
            this.customData = purchase.getDeveloperPayload();
            this.purchase = purchase;
            // Item types are compared without case. Any type other than "inapp" or "subs" leaves
            // purchaseType null.
            if ("inapp".equalsIgnoreCase(purchase.getItemType())) {
                this.purchaseType = PurchaseType.CONSUMABLE;
            } else if ("subs".equalsIgnoreCase(purchase.getItemType())) {
                this.purchaseType = PurchaseType.SUBSCRIPTION;
            }
        }
    }

    @Override
    public PurchaseType getType() {
        return this.purchaseType;
    }

    @Override
    public String getOrderId() {
        return this.orderId;
    }

    @Override
    public boolean isAvailable() {
        return this.available;
    }

    @Override
    public Object getOriginal() {
        // This returns null when the receipt was built from a null purchase.
        return this.getPurchase();
    }

    /**
     * @return the original access identifier for the in-app billing operation.
     */
    public BillingPurchase getPurchase() {
        return this.purchase;
    }

    @Override
    public String toString() {
        // Only the class of the purchase is printed, not its contents.
        return "GoogleIapReceipt{" +
                "paymentName='" + paymentName + '\'' +
                ", sku='" + sku + '\'' +
                ", purchaseType=" + purchaseType +
                ", orderId='" + orderId + '\'' +
                ", purchaseTime=" + purchaseTime +
                ", available=" + available +
                ", customData='" + customData + '\'' +
                ", originalObj=" + (purchase == null ? null : purchase.getClass()) +
                '}';
    }
}
