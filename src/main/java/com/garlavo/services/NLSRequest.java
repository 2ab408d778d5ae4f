package com.garlavo.services;

import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.services.parser.ResponseParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Describes one service call: the path under the service base URL, its parameters, the HTTP
 * method and how the answer is parsed. Sending it is left to the caller.
 */
public abstract class NLSRequest<T extends NLSResponse> implements ServiceRequest {

    static {
        NLSClient.keepSession();
    }

    private final String methodName;
    private final Class<T> responseClass;
    private final boolean usePost;
    private final Map<String, String> params = new HashMap<>();

    /**
     * For subclasses that override getMethodName and getResponseClass (or parseResponse).
     */
    protected NLSRequest() {
        this(null, null, false);
    }

    protected NLSRequest(String methodName, Class<T> responseClass, boolean usePost) {
        this.methodName = methodName;
        this.responseClass = responseClass;
        this.usePost = usePost;
    }

    /**
     * Path of the call, starting with "/".
     */
    public String getMethodName() {
        return methodName;
    }

    public Class<T> getResponseClass() {
        return responseClass;
    }

    public boolean isUsePost() {
        return usePost;
    }

    public boolean isUseHttps() {
        return false;
    }

    public Map<String, String> getDefaultParams() {
        return new HashMap<>(params);
    }

    /**
     * What is sent.
     */
    public Map<String, String> getRequestParams() {
        return getDefaultParams();
    }

    /**
     * A null value removes the parameter, so it is not sent at all.
     */
    protected void setParam(String key, String value) {
        if (value == null) params.remove(key);
        else params.put(key, value);
    }

    protected String getParam(String key) {
        return params.get(key);
    }

    /**
     * Maps the JSON answer onto the response class.
     */
    public T parseResponse(String response) throws ParserException {
        return ResponseParser.parse(response, getResponseClass());
    }
}
