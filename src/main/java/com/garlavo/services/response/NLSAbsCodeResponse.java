package com.garlavo.services.response;

import com.garlavo.services.BaseResponse;
import com.garlavo.services.NLSClient;

/**
 * An answer whose outcome is code: "success", or a failure code named in the message table as
 * "nl.core.&lt;group&gt;.&lt;code&gt;".
 */
public abstract class NLSAbsCodeResponse extends BaseResponse {

    private String code;

    public String getCode() {
        return code;
    }

    public boolean isSuccess() {
        return "success".equals(code);
    }

    /**
     * The message for the code, or the code itself when the message table has none.
     */
    public String getResultMsg() {
        String msg = NLSClient.getMessage("nl.core." + getMessageGroup() + "." + code);
        return msg != null ? msg : code;
    }

    protected abstract String getMessageGroup();
}
