package com.garlavo.services.request;

import com.garlavo.services.NLSRequest;
import com.garlavo.services.response.NLSGameDetailResponse;

/**
 * One game, found by its id or its seoName.
 */
public class NLSGameDetailRequest extends NLSRequest<NLSGameDetailResponse> {

    public NLSGameDetailRequest(String id) {
        super("/service/gamedetail", NLSGameDetailResponse.class, false);
        setParam("id", id);
    }
}
