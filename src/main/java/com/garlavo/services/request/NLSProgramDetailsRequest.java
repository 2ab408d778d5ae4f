package com.garlavo.services.request;

import com.garlavo.services.NLSRequest;
import com.garlavo.services.response.NLSProgramDetailsResponse;

/**
 * One program (video), found by its id or its seoName.
 */
public class NLSProgramDetailsRequest extends NLSRequest<NLSProgramDetailsResponse> {

    public NLSProgramDetailsRequest(String id) {
        super("/service/programdetail", NLSProgramDetailsResponse.class, false);
        setParam("id", id);
    }
}
