package com.garlavo.lidom.nlservices.bean;

import com.garlavo.services.bean.NLSPrice;

import java.io.Serializable;

/**
 * A package that can be bought in the app store under sku; isPPV marks a pay-per-view package.
 */
public class LidomBundlePurchaseModels implements Serializable {

    private String sku;

    private String name;

    private String desc;

    private NLSPrice price;

    private boolean isPPV;

    public String getSku() {
        return sku;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public NLSPrice getPrice() {
        return price;
    }

    public boolean isPPV() {
        return isPPV;
    }
}
