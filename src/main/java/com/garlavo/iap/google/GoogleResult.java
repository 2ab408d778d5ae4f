package com.garlavo.iap.google;

import com.garlavo.iap.core.IapResult;
import com.garlavo.iap.google.helper.BillingResult;

/**
 * The implementation of {@link IapResult}.
 */
public class GoogleResult implements IapResult {

    /**
     * The result code.
     */
    private final ResultCode code;

    /**
     * Original object represents operation of this {@link IapResult}. This can be
     * a {@link BillingResult}.
     */
    private final Object original;

    /**
     * Constructor for {@link BillingResult}.
     *
     * @param original instance of {@link BillingResult} to be wrapped in
     * {@link GoogleResult}.
     */
    GoogleResult(BillingResult original) {
        // original is kept only for toString.
        this.original = original;
        this.code = (original == null) ? IapResult.ResultCode.FAILED :
                mapResponseCode(original.getResponseCode());
    }

    /**
     * Constructor for {@link IapResult.ResultCode}.
     *
     * @param code the {@link IapResult.ResultCode}.
     */
    GoogleResult(ResultCode code) {
        this.code = code;
        // Results built from a code carry no original object.
        this.original = null;
    }

    /**
     * Maps the response code of a {@link BillingResult} to
     * {@link IapResult.ResultCode}.
     *
     * @param responseCode Google's response code to be mapped
     * @return mapped ResultCode
     */
    private ResultCode mapResponseCode(int responseCode) {
        ResultCode mappedCode;

        // Several response codes collapse into one ResultCode, so getCode cannot tell them apart.
        // For example, 4 and 8 both give FAILED_INVALID_SKU.
        switch (responseCode) {
            case -1010:
            case -1009:
            case 4:
            case 8:
                mappedCode = ResultCode.FAILED_INVALID_SKU;
                break;

            case -1005:
            case 1:
                mappedCode = ResultCode.FAILED_USER_CANCELED;
                break;

            case -1001:
            case 2:
                mappedCode = ResultCode.FAILED_NOT_SUPPORTED;
                break;

            case 0:
                mappedCode = ResultCode.SUCCESS;
                break;

            case 3:
                mappedCode = ResultCode.FAILED_NOT_AVAILABLE;
                break;

            case 5:
            case 6:
                mappedCode = ResultCode.FAILED;
                break;

            case 7:
                mappedCode = ResultCode.FAILED_ALREADY_OWNED_SKU;
                break;

            // Any code not listed maps to FAILED, the same as 5 and 6.
            default:
                mappedCode = ResultCode.FAILED;
        }
        return mappedCode;
    }

    @Override
    public boolean isSuccess() {
        return ResultCode.SUCCESS == code;
    }

    @Override
    public ResultCode getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "GoogleResult{" +
                "code=" + code +
                ", original=" + original +
                '}';
    }
}
