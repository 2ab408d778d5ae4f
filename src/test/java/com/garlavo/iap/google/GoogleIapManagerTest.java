/*
 * Runs a subscription purchase through GoogleIapManager while PlayBillingTesting reports the item
 * as paid. The GoogleIapConfig carries a freshly generated RSA public key, so the purchase's
 * signature does not verify against it. The listener stores its result and receipt in fields. The
 * test expects FAILED, an unavailable receipt, and no receipts in a second manager built with the
 * same key. setup and purchase are each followed by idling the main looper, so queued callbacks
 * run before the asserts.
 */
package com.garlavo.iap.google;

import android.app.Application;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.PlayBillingTesting;
import com.garlavo.iap.core.IapResult;
import com.garlavo.iap.core.listener.PurchaseListener;
import com.garlavo.iap.core.model.PurchasableItem;
import com.garlavo.iap.core.model.PurchaseType;
import com.garlavo.iap.core.model.Receipt;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.security.KeyPairGenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Buying through GoogleIapManager and its BillingHelper against the Google Play stand-in: a purchase
 * whose signature fails the config's key (the paid and unpaid paths run in SubscribeActivityTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GoogleIapManagerTest {

    /**
     * Written by the purchase listener in buy(); null until a purchase finishes.
     */
    private IapResult result;
    private Receipt receipt;

    @After
    public void setUnpaid() {
        // Puts the billing state back to unpaid, so the paid state set by the test does not reach
        // other tests.
        PlayBillingTesting.setUnpaid();
    }

    @Test
    public void purchaseFailingTheKeyCheckIsNotHandedOn() throws Exception {
        PlayBillingTesting.setPaid();
        // A new RSA public key on each run, encoded as Base64 without line breaks, which is the
        // form GoogleIapConfig is given here.
        String otherKey = Base64.encodeToString(
                KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP);
        GoogleIapManager manager = setUp(otherKey);

        buy(manager);

        assertEquals(IapResult.ResultCode.FAILED, result.getCode());
        assertFalse(receipt.isAvailable());
        // A new manager built on the same key has no available receipts, so the refused purchase
        // was not kept as one.
        assertTrue(setUp(otherKey).snapshotReceipts().getAvailableReceipts().isEmpty());
    }

    private GoogleIapManager setUp(String publicKey) {
        GoogleIapManager manager = new GoogleIapManager(RuntimeEnvironment.getApplication(), new GoogleIapConfig(publicKey));
        manager.setup(null);
        // Runs the tasks that setup queued on the main looper before the manager is used.
        shadowOf(Looper.getMainLooper()).idle();
        return manager;
    }

    private void buy(GoogleIapManager manager) {
        manager.purchase(new PurchasableItem("sku.monthly", PurchaseType.SUBSCRIPTION), new PurchaseListener() {
            @Override
            public void onPurchaseFinished(PurchasableItem item, IapResult iapResult, Receipt r) {
                result = iapResult;
                receipt = r;
            }
        });
        // Drains the looper so the listener has run before the test reads result and receipt.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
