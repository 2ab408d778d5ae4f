/*
 * Reads and writes app settings in the default SharedPreferences. These are a show-scores flag,
 * whose change is announced with a local broadcast, and a stored set of purchase order ids. The
 * add and remove methods copy the stored set, edit the copy and write it back with apply, so disk
 * writes happen asynchronously. hasPurchaseOrders reports whether that set has any entries.
 * setPurchaseComplete stores a separate boolean whose key is the order id itself.
 */
package com.garlavo.lidom.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.garlavo.iap.core.model.Receipt;

import java.util.HashSet;
import java.util.Set;

public class AppPreferences
{

    /**
     * Only isShowScores and setShowScores go through this null check; the purchase methods call
     * PreferenceManager directly.
     */
    public static SharedPreferences getPreferences(Context context)
    {
        if (context == null)
        {
            throw new IllegalArgumentException("Context can not be NULL");
        }

        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean isShowScores(Context context)
    {
        SharedPreferences sharedPreferences = getPreferences(context);
        // Defaults to false when the flag was never written.
        return sharedPreferences.getBoolean("com.garlavo.lidom.share.preferences.SHARE_PREFERENCES_IS_SHOW_SCORES", false);
    }

    public static void setShowScores(Context context, boolean isShow)
    {
        SharedPreferences sharedPreferences = getPreferences(context);
        if (sharedPreferences != null)
        {
            sharedPreferences.edit().putBoolean("com.garlavo.lidom.share.preferences.SHARE_PREFERENCES_IS_SHOW_SCORES", isShow).apply();
            // apply updates the in-memory preferences before returning, so a receiver of this
            // in-app broadcast already reads the new value.
            LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(new Intent(
                    "com.garlavo.lidom.intentfilter.FILTER_SHOW_SCORES_CHANGED"
            ));
        }
    }

    public static void addPurchaseOrder(Context context, Receipt receipt)
    {
        // The receipt must be non-null; a null or empty order id is skipped without writing.
        if (!TextUtils.isEmpty(receipt.getOrderId()))
        {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            Set<String> orderIds = sharedPreferences.getStringSet("com.garlavo.lidom.share.preferences.SHARE_PREFERENCES_PURCHASE_OREDER_ID", null);
            if (orderIds == null)
            {
                orderIds = new HashSet<String>();
            }
            else
            {
                // the stored set must not be modified in place, or the change is not saved
                orderIds = new HashSet<String>(orderIds);
            }
            // Because this is a set, adding an id that is already stored leaves the set unchanged.
            orderIds.add(receipt.getOrderId());
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putStringSet("com.garlavo.lidom.share.preferences.SHARE_PREFERENCES_PURCHASE_OREDER_ID", orderIds);
            editor.apply();
        }
    }

    public static void removePurchaseOrder(Context context, Receipt receipt)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> orderIds = sharedPreferences.getStringSet("com.garlavo.lidom.share.preferences.SHARE_PREFERENCES_PURCHASE_OREDER_ID", null);
        // When no set is stored, nothing is written.
        if (orderIds != null)
        {
            orderIds = new HashSet<String>(orderIds);
            // If the id is absent, the same contents are still written back.
            if (orderIds.contains(receipt.getOrderId()))
            {
                orderIds.remove(receipt.getOrderId());
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putStringSet("com.garlavo.lidom.share.preferences.SHARE_PREFERENCES_PURCHASE_OREDER_ID", orderIds);
            editor.apply();
        }
    }

    /**
     * Same as the receipt overload, but takes the order id directly.
     */
    public static void removePurchaseOrder(Context context, String orderId)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> orderIds = sharedPreferences.getStringSet("com.garlavo.lidom.share.preferences.SHARE_PREFERENCES_PURCHASE_OREDER_ID", null);
        if (orderIds != null)
        {
            orderIds = new HashSet<String>(orderIds);
            if (orderIds.contains(orderId))
            {
                orderIds.remove(orderId);
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putStringSet("com.garlavo.lidom.share.preferences.SHARE_PREFERENCES_PURCHASE_OREDER_ID", orderIds);
            editor.apply();
        }
    }

    public static void setPurchaseComplete(Context context, Receipt receipt)
    {
        if (receipt != null)
        {
            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = mPrefs.edit();
            // The key is the order id itself, stored apart from the purchase order set, so
            // hasPurchaseOrders never sees it.
            editor.putBoolean(receipt.getOrderId(), true);
            editor.apply();
        }
    }

    public static boolean hasPurchaseOrders(Context context)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> orderIds = sharedPreferences.getStringSet("com.garlavo.lidom.share.preferences.SHARE_PREFERENCES_PURCHASE_OREDER_ID", null);
        // Both a missing set and an empty set give false.
        return !(orderIds == null || orderIds.isEmpty());
    }

}
