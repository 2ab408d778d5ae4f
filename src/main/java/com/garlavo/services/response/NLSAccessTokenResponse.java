/*
 * A service answer that carries only an access token string.
 */
package com.garlavo.services.response;

import com.garlavo.services.BaseResponse;

public class NLSAccessTokenResponse extends BaseResponse {

    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
