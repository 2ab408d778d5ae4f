package com.garlavo.iap.google.helper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Google Play purchase: the purchase data JSON as signed by Google Play, its signature, and the
 * fields the app reads from it.
 */
public class BillingPurchase {

    /* "inapp" for a product, "subs" for a subscription. */
    private final String itemType;
    private final String originalJson;
    private final String signature;
    private final String orderId;
    private final String sku;
    private final long purchaseTime;
    private final String developerPayload;

    /**
     * @throws JSONException when the purchase data is not a JSON object
     */
    public BillingPurchase(String itemType, String originalJson, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = originalJson;
        this.signature = signature;
        JSONObject json = new JSONObject(originalJson);
        this.orderId = json.optString("orderId");
        this.sku = json.optString("productId");
        this.purchaseTime = json.optLong("purchaseTime");
        this.developerPayload = json.optString("developerPayload");
    }

    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    /**
     * The purchase data exactly as Google Play signed it; the server verifies it again.
     */
    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "BillingPurchase(type:" + itemType + "):" + originalJson;
    }
}
