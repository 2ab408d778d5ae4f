package com.garlavo.services.request;

/**
 * The program detail call as deep links use it, with the program's seoName.
 */
public class NLSProgramByIdRequest extends NLSProgramDetailsRequest {

    public NLSProgramByIdRequest(String seoName) {
        super(seoName);
    }
}
