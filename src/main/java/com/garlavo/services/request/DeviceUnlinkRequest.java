package com.garlavo.services.request;

import com.garlavo.services.NLSRequest;
import com.garlavo.services.response.NLSDeviceUnlinkResponse;

/**
 * Drops the device link that token stands for.
 */
public class DeviceUnlinkRequest extends NLSRequest<NLSDeviceUnlinkResponse> {

    public DeviceUnlinkRequest(String token) {
        super("/secure/deviceunlink", NLSDeviceUnlinkResponse.class, true);
        setParam("token", token);
    }
}
