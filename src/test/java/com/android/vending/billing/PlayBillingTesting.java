package com.android.vending.billing;

import backend.TestPurchaseKeys;

/**
 * Test-only switch of the billing stand-in. Paid purchases are signed with the stand-in backend's
 * test key (formats.md, "Purchase verification"), so the app and the backend can verify them.
 */
public final class PlayBillingTesting {

    /**
     * The public half of that key, as the config document serves it.
     */
    public static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAogiIZnGnlSK8O/547jz6c6aAz1szttR0G60KsZK8kI5ZAxgqYpVZ8ozbUKIftYPwWz5aVa8TuLHXskTF1ldehjv1qOKsqu45AbE/9I94lql5FVjtu1lfwlvmxY/iwP/OzjPzc8PZaNsCVAYgPB1DTxvzfH3MNlmTfbtDpW831LbR2VptnZIxS4VUhnLuDedoYyaDanyVItHo89OSoGA0tIYFoajwreEYbG7Dk3V0pWOj+TyNIEqeJosAJvIXcrI1pLOaaXVwKqsgOWrLuIUi4D6QOvJxXbodrFPmApVDXmNwyABQH99ICwrMWB/MutpOVNi4oOtkE/vh8dVN632NKQIDAQAB";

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
