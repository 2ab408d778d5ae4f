/*
 * Contract shared by serializable media wrappers: each one reports the access level it needs and
 * builds its playback PPTRequest.
 */
package com.garlavo.lidom.bean;

import android.content.Context;

import com.garlavo.services.request.PPTRequest;

import java.io.Serializable;

public interface BaseMediaWrapper extends Serializable {

    enum AccessType {
        FREE,
        LOGIN,
        PACKAGE
    }

    AccessType getAccessType();

    PPTRequest generatePPT(Context context);
}
