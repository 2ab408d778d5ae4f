package com.garlavo.lidom.nlservices.request;

import android.text.TextUtils;

import com.garlavo.iap.google.helper.e;
import com.garlavo.services.b.q;

public class IapBindRequest extends q {

    public IapBindRequest(final e billingPurchase) {
        setPaytype(q.a_2.GOOGLEPLAY);
        setReceipt(billingPurchase.g());
        // Auto-renew is enabled only when a() equals "subs". Any other value, null included,
        // disables it.
        setGoogleplayautorenew(TextUtils.equals("subs", billingPurchase.a()) ? q.b_2.ENABLE : q.b_2.DISABLE);
        setGoogleplaysignature(billingPurchase.h());
    }



}
