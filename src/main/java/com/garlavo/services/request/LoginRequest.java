package com.garlavo.services.request;

import com.garlavo.services.NLSRequest;
import com.garlavo.services.response.NLSDeviceLinkResponse;

/**
 * Signs the user in on this device (device link); tracked as LOGIN.
 */
public abstract class LoginRequest extends NLSRequest<NLSDeviceLinkResponse> {

    protected LoginRequest() {
        super("/secure/devicelink", NLSDeviceLinkResponse.class, true);
    }
}
