package com.garlavo.services;

import com.garlavo.services.bean.NLSFailedgeoInfo;

import java.io.Serializable;

/**
 * Every answer may carry failedgeo, which the services send when the user's location is blocked.
 */
public class NLSResponse implements ServiceResponse, Serializable {

    private NLSFailedgeoInfo failedgeo;

    public boolean isFailedGeo() {
        return failedgeo != null;
    }

    public NLSFailedgeoInfo getGeoInfo() {
        return failedgeo;
    }
}
