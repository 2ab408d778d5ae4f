package com.garlavo.iap.google.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.PlayBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service: sets up, reads the owned purchases and runs the
 * purchase flow. Each purchase must pass the SHA1withRSA check against the app's public key
 * before it is handed on; one that fails is dropped. Listeners are called on the main thread.
 */
public class BillingHelper {

    public interface BillingSetupListener {
        void onSetupFinished(BillingResult result);
    }

    public interface BillingInventoryListener {
        void onInventoryLoaded(BillingResult result, BillingInventory inventory);
    }

    public interface BillingPurchaseListener {
        void onPurchaseFinished(BillingResult result, BillingPurchase purchase);
    }

    private final Context context;

    /* The base64 X.509 public key that verifies purchases; null or empty verifies none. */
    private final String publicKey;

    private final Handler mainHandler;

    private PlayBillingService service;

    private boolean setupDone;

    private boolean inProgress;

    /* The purchase flow waiting for its activity result. */
    private int purchaseRequestCode;
    private String purchaseItemType;
    private BillingPurchaseListener purchaseListener;

    public BillingHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
        this.publicKey = base64PublicKey;
        this.mainHandler = new Handler(context.getMainLooper());
    }

    /**
     * Connects to the billing service; as with a service connection, the answer comes on a later
     * pass of the main loop.
     */
    public void startSetup(final BillingSetupListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                service = new PlayBillingService(context);
                int code = service.isBillingSupported("subs");
                setupDone = code == 0;
                listener.onSetupFinished(new BillingResult(code));
            }
        });
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    /**
     * Drops the service and every answer not yet delivered.
     */
    public void dispose() {
        mainHandler.removeCallbacksAndMessages(null);
        service = null;
        setupDone = false;
        inProgress = false;
        purchaseListener = null;
    }

    /**
     * Reads the owned products and subscriptions. On a failed read the inventory is null.
     */
    public void queryInventory(final BillingInventoryListener listener) {
        inProgress = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                inProgress = false;
                List<BillingPurchase> purchases = new ArrayList<>();
                int code = readPurchases("inapp", purchases);
                if (code == 0) {
                    code = readPurchases("subs", purchases);
                }
                listener.onInventoryLoaded(new BillingResult(code),
                        code == 0 ? new BillingInventory(purchases) : null);
            }
        });
    }

    public void buyProduct(Activity activity, String sku, int requestCode, BillingPurchaseListener listener,
                           String payload) {
        launchPurchaseFlow("inapp", sku, requestCode, listener, payload);
    }

    public void buySubscription(Activity activity, String sku, int requestCode, BillingPurchaseListener listener,
                                String payload) {
        launchPurchaseFlow("subs", sku, requestCode, listener, payload);
    }

    /**
     * Opens the purchase sheet; its answer comes back as the activity result of requestCode.
     */
    private void launchPurchaseFlow(String itemType, String sku, final int requestCode,
                                    BillingPurchaseListener listener, String payload) {
        inProgress = true;
        purchaseRequestCode = requestCode;
        purchaseItemType = itemType;
        purchaseListener = listener;
        Intent answer;
        try {
            answer = service.buy(sku, itemType, payload);
        } catch (JSONException e) {
            answer = new Intent().putExtra(PlayBillingService.RESPONSE_CODE, 6);
        }
        final Intent data = answer;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handleActivityResult(requestCode, Activity.RESULT_OK, data);
            }
        });
    }

    /**
     * Ends the purchase flow waiting for requestCode. A purchase reported as made but failing the
     * signature check ends with -1003 and no purchase.
     *
     * @return false when no purchase flow waits for this request code
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (purchaseListener == null || requestCode != purchaseRequestCode) {
            return false;
        }
        BillingPurchaseListener listener = purchaseListener;
        purchaseListener = null;
        inProgress = false;
        BillingPurchase purchase = null;
        int code;
        if (resultCode == Activity.RESULT_CANCELED) {
            code = -1005;
        } else if (resultCode != Activity.RESULT_OK || data == null) {
            code = -1006;
        } else {
            code = data.getIntExtra(PlayBillingService.RESPONSE_CODE, 0);
            if (code == 0) {
                purchase = toPurchase(purchaseItemType, data.getStringExtra(PlayBillingService.INAPP_PURCHASE_DATA),
                        data.getStringExtra(PlayBillingService.INAPP_DATA_SIGNATURE));
                code = purchase == null ? -1003 : 0;
            }
        }
        listener.onPurchaseFinished(new BillingResult(code), purchase);
        return true;
    }

    /**
     * Adds the verified owned purchases of one item type to out.
     *
     * @return the service's response code
     */
    private int readPurchases(String itemType, List<BillingPurchase> out) {
        Bundle owned = service.getPurchases(itemType);
        int code = owned.getInt(PlayBillingService.RESPONSE_CODE);
        List<String> data = owned.getStringArrayList(PlayBillingService.INAPP_PURCHASE_DATA_LIST);
        List<String> signatures = owned.getStringArrayList(PlayBillingService.INAPP_DATA_SIGNATURE_LIST);
        for (int i = 0; code == 0 && i < data.size(); i++) {
            BillingPurchase purchase = toPurchase(itemType, data.get(i), signatures.get(i));
            if (purchase != null) {
                out.add(purchase);
            }
        }
        return code;
    }

    /**
     * Null when the data is missing, fails the signature check or is not a purchase.
     */
    private BillingPurchase toPurchase(String itemType, String data, String signature) {
        if (data == null || signature == null || !verify(data, signature)) {
            return null;
        }
        try {
            return new BillingPurchase(itemType, data, signature);
        } catch (JSONException e) {
            return null;
        }
    }

    private boolean verify(String data, String signature) {
        if (TextUtils.isEmpty(publicKey)) {
            return false;
        }
        try {
            Signature check = Signature.getInstance("SHA1withRSA");
            check.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            check.update(data.getBytes(StandardCharsets.UTF_8));
            return check.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }
}
