/*
 * Describes a plain-HTTP GET to "/packages" and turns the reply text into a LidomPackagesResponse
 * through ResponseParser. The only query parameter is programId, which is set with setProgramId
 * before getDefaultParams reads it. When it is null or empty, the parameter map is empty.
 */
package com.garlavo.lidom.nlservices.request;

import android.text.TextUtils;

import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.lidom.nlservices.response.LidomPackagesResponse;
import com.garlavo.services.parser.ResponseParser;
import com.garlavo.services.request.PackagesRequest;

import java.util.HashMap;
import java.util.Map;

public class LidomPackagesRequest extends PackagesRequest<LidomPackagesResponse> {

    private String programId;

    public String getProgramId() {
        return programId;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    @Override
    public boolean isUseHttps() {
        return false;
    }

    @Override
    public boolean isUsePost() {
        return false;
    }

    @Override
    public String getMethodName() {
        return "/packages";
    }

    @Override
    public LidomPackagesResponse parseResponse(String response) throws ParserException {
        return ResponseParser.parse(response, LidomPackagesResponse.class);
    }

    @Override
    public Map<String, String> getDefaultParams() {
        // A new map is built on each call, so a programId set after an earlier call shows up on
        // the next one.
        Map<String, String> params = new HashMap<>();
        // TextUtils.isEmpty covers both null and "", so neither sends a blank programId key.
        if (!TextUtils.isEmpty(programId)) {
            params.put("programId", programId);
        }
        return params;
    }
}
