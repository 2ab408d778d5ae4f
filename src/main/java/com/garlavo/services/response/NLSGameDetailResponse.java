/*
 * Wraps one game, taken from the answer's detail object and read through getDetail.
 */
package com.garlavo.services.response;

import com.garlavo.services.BaseResponse;
import com.garlavo.services.bean.NLSGame;

public class NLSGameDetailResponse extends BaseResponse {

    private NLSGame detail;

    public NLSGame getDetail() {
        return detail;
    }
}
