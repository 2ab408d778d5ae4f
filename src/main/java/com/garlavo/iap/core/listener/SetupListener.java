package com.garlavo.iap.core.listener;

import com.garlavo.iap.core.IapResult;

/**
 * Generic callback interface.
 */
public interface SetupListener {

    /**
     * Callback when the setup finished.
     *
     * @param iapResult the result of the setup
     */
    void onSetupFinished(IapResult iapResult);

}
