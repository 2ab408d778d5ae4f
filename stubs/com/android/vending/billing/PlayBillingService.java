/*
 * Stand-in for Google Play's in-app billing service and its purchase sheet, which cannot be had
 * off a device with Google Play. It answers as for a user who has paid nothing: billing is
 * supported, no purchase is owned and every purchase ends cancelled. Only test code (in this
 * package, under src/test) can set it to paid, by handing it the signer that stands for Google
 * Play's signing key; a paid purchase is then owned and signed, so a server can verify it.
 */
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.UUID;

public class PlayBillingService {

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

    /**
     * Signs purchase data as Google Play does.
     */
    interface Signer {
        String sign(String purchaseData);
    }

    /* Null while unpaid. */
    private static Signer signer;

    /* The owned purchases: item type, purchase data, signature. */
    private static final ArrayList<String[]> owned = new ArrayList<>();

    private final String packageName;

    public PlayBillingService(Context context) {
        packageName = context.getPackageName();
    }

    /**
     * Sets the service paid (a signer) or unpaid (null); either way no purchase is owned afterwards.
     */
    static synchronized void setSigner(Signer paidSigner) {
        signer = paidSigner;
        owned.clear();
    }

    public int isBillingSupported(String itemType) {
        return 0;
    }

    /**
     * The owned purchases of one item type, with response code 0.
     */
    public Bundle getPurchases(String itemType) {
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        synchronized (PlayBillingService.class) {
            for (String[] purchase : owned) {
                if (purchase[0].equals(itemType)) {
                    data.add(purchase[1]);
                    signatures.add(purchase[2]);
                }
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt(RESPONSE_CODE, 0);
        bundle.putStringArrayList(INAPP_PURCHASE_DATA_LIST, data);
        bundle.putStringArrayList(INAPP_DATA_SIGNATURE_LIST, signatures);
        return bundle;
    }

    /**
     * The purchase sheet's answer: response code 1 (user canceled) while unpaid; once paid, code 0
     * with the new purchase's data and signature, and the purchase is owned from then on.
     */
    public Intent buy(String sku, String itemType, String developerPayload) throws JSONException {
        Intent answer = new Intent();
        synchronized (PlayBillingService.class) {
            if (signer == null) {
                return answer.putExtra(RESPONSE_CODE, 1);
            }
            String data = new JSONObject()
                    .put("orderId", "GPA." + UUID.randomUUID())
                    .put("packageName", packageName)
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("developerPayload", developerPayload)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("autoRenewing", "subs".equals(itemType))
                    .toString();
            String signature = signer.sign(data);
            owned.add(new String[]{itemType, data, signature});
            return answer.putExtra(RESPONSE_CODE, 0)
                    .putExtra(INAPP_PURCHASE_DATA, data)
                    .putExtra(INAPP_DATA_SIGNATURE, signature);
        }
    }
}
