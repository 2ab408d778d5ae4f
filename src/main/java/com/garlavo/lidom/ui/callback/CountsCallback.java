/*
 * Delivers loaded counts as a SparseIntArray, besides the inherited error and message reports.
 */
package com.garlavo.lidom.ui.callback;

import android.util.SparseIntArray;

public interface CountsCallback extends BaseCallback {

    void onCountsLoaded(SparseIntArray counts);
}
