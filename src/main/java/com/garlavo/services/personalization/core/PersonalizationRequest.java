package com.garlavo.services.personalization.core;

import com.garlavo.services.NLSRequest;
import com.garlavo.services.NLSResponse;

import java.util.Map;

/**
 * A call to the personalization service, which knows the user by the access token sent as
 * accessToken.
 */
public abstract class PersonalizationRequest<T extends NLSResponse> extends NLSRequest<T> {

    private String accessToken;

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public Map<String, String> getRequestParams() {
        Map<String, String> params = super.getRequestParams();
        if (accessToken != null) params.put("accessToken", accessToken);
        return params;
    }
}
