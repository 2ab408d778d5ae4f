package com.garlavo.lidom.nlservices.request;

import android.text.TextUtils;

import com.garlavo.iap.google.helper.BillingPurchase;
import com.garlavo.services.request.PurchaseRequest;

public class IapBindRequest extends PurchaseRequest {

    public IapBindRequest(final BillingPurchase billingPurchase) {
        setPaytype(PurchaseRequest.PayType.GOOGLEPLAY);
        setReceipt(billingPurchase.getOriginalJson());
        // Auto-renew is enabled only when getItemType() equals "subs". Any other value, null included,
        // disables it.
        setGoogleplayautorenew(TextUtils.equals("subs", billingPurchase.getItemType()) ? PurchaseRequest.AutoRenew.ENABLE : PurchaseRequest.AutoRenew.DISABLE);
        setGoogleplaysignature(billingPurchase.getSignature());
    }



}
