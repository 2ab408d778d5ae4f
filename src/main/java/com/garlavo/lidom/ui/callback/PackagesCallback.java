package com.garlavo.lidom.ui.callback;

import com.garlavo.lidom.nlservices.response.LidomPackagesResponse;

/**
 * Loading and loaded are separate calls. Errors use the inherited onError.
 */
public interface PackagesCallback extends BaseCallback {

    /**
     * on packages loading
     */
    void onPackagesLoading();

    /**
     * on packages loaded
     *
     * @param packages data loaded
     */
    void onPackagesLoaded(LidomPackagesResponse packages);
}
