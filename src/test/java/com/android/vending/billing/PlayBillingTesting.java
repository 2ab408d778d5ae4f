package com.android.vending.billing;

import backend.TestPurchaseKeys;

/**
 * Test-only switch of the billing stand-in. Paid purchases are signed with the stand-in backend's
 * test key (TestPurchaseKeys), so the app and the backend can verify them.
 */
public final class PlayBillingTesting {

    private PlayBillingTesting() {
    }

    public static void setPaid() {
        PlayBillingService.setSigner(new PlayBillingService.Signer() {
            @Override
            public String sign(String purchaseData) {
                return TestPurchaseKeys.sign(purchaseData);
            }
        });
    }

    public static void setUnpaid() {
        PlayBillingService.setSigner(null);
    }
}
