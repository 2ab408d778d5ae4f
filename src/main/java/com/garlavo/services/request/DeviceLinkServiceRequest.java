package com.garlavo.services.request;

import com.garlavo.services.NLSRequest;
import com.garlavo.services.response.NLSHomeResponse;

/**
 * The home lists: teams, sports and the category filters.
 */
public class DeviceLinkServiceRequest extends NLSRequest<NLSHomeResponse> {

    public DeviceLinkServiceRequest() {
        super("/service/home", NLSHomeResponse.class, false);
    }
}
