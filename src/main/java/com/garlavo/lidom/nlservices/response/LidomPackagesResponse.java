/*
 * Response that carries two lists, game purchase models and bundle purchase models, on top of the
 * common fields from BaseResponse. Each setter stores the list reference it is given without
 * copying it, and each getter returns that same reference, or null if it was never set.
 */
package com.garlavo.lidom.nlservices.response;

import com.garlavo.lidom.nlservices.bean.LidomBundlePurchaseModels;
import com.garlavo.lidom.nlservices.bean.LidomGamePurchaseModels;
import com.garlavo.services.BaseResponse;

import java.util.List;

public class LidomPackagesResponse extends BaseResponse {

    /**
     * Null until setGamePurchaseModels is called.
     */
    private List<LidomGamePurchaseModels> gamePurchaseModels;

    private List<LidomBundlePurchaseModels> bundlePurchaseModels;

    public List<LidomGamePurchaseModels> getGamePurchaseModels() {
        return gamePurchaseModels;
    }

    public void setGamePurchaseModels(List<LidomGamePurchaseModels> gamePurchaseModels) {
        this.gamePurchaseModels = gamePurchaseModels;
    }

    public List<LidomBundlePurchaseModels> getBundlePurchaseModels() {
        return bundlePurchaseModels;
    }

    public void setBundlePurchaseModels(List<LidomBundlePurchaseModels> bundlePurchaseModels) {
        this.bundlePurchaseModels = bundlePurchaseModels;
    }

}
