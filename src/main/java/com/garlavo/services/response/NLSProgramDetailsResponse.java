/*
 * Wraps one program, taken from the answer's detail object and read through getDetail.
 */
package com.garlavo.services.response;

import com.garlavo.services.BaseResponse;
import com.garlavo.services.bean.NLSProgram;

public class NLSProgramDetailsResponse extends BaseResponse {

    private NLSProgram detail;

    public NLSProgram getDetail() {
        return detail;
    }
}
