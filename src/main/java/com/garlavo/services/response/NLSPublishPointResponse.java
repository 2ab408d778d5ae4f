package com.garlavo.services.response;

import com.garlavo.services.BaseResponse;

/**
 * path is the address of the stream to play.
 */
public class NLSPublishPointResponse extends BaseResponse {

    private String path;

    public String getPath() {
        return path;
    }
}
