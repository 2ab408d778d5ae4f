/*
 * Runs a session check and delivers, as a Boolean, whether the check failed on geo. It shares
 * ServiceRequest's method and URL rules and parses the body with ResponseParser into
 * NLSSessionCheckResponse. It keeps that response's geo info and current date on the request. The
 * useCheckGames setting chooses which service object builds the URL.
 */
package com.garlavo.app.core.request;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.RequestFuture;
import com.garlavo.common.network.request.BaseRequest;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.services.NLSRequest;
import com.garlavo.services.bean.NLSFailedgeoInfo;
import com.garlavo.services.config.ServiceConfig;
import com.garlavo.services.parser.ResponseParser;
import com.garlavo.services.request.NLSSessionCheckRequest;
import com.garlavo.services.response.NLSSessionCheckResponse;
import com.garlavo.toolkit.util.DateUtils;

import java.util.Map;

public class SessionCheckRequest extends BaseRequest {

    private NLSFailedgeoInfo geoInfo;
    private String currentDate;
    private final NLSRequest service;

    public SessionCheckRequest(RequestFuture<Boolean> listener) {
        this(createService(), listener, listener);
    }

    private SessionCheckRequest(final NLSRequest service,
                                Response.Listener<Boolean> responseListener, Response.ErrorListener errorListener) {
        // Method and URL come from the service. For POST the params go in the body via getParams,
        // otherwise they are already in the URL.
        super(ServiceRequest.usePostFlag(service), ServiceRequest.buildUrl(service), responseListener, errorListener);
        this.service = service;
    }

    @Override
    protected Map<String, String> getParams() {
        return service.isUsePost() ? service.getRequestParams() : super.getParams();
    }

    @Override
    protected Object parseString(String data) throws ParseError {
        return parseSession(data);
    }

    /**
     * Returns true for a geo failure and false otherwise, setting geoInfo and currentDate before
     * returning.
     */
    protected Boolean parseSession(String response) throws ParseError {
        try {
            NLSSessionCheckResponse rsp = ResponseParser.parse(response, NLSSessionCheckResponse.class);
            geoInfo = rsp.getGeoInfo();
            currentDate = rsp.getCurrentDate();
            return rsp.isFailedGeo();
        } catch (ParserException ex) {
            ex.printStackTrace();
            throw new ParseError(ex);
        }
    }

    /**
     * Null until a response has been parsed.
     */
    public String getCurrentDate() {
        return currentDate;
    }

    private static NLSRequest createService() {
        // useCheckGames defaults to true when missing, which selects ServiceConfig; a value read
        // as false selects NLSSessionCheckRequest.
        return DateUtils.parseBoolean(AppConfig.Localization.getSetting("useCheckGames"), true)
                ? new ServiceConfig() : new NLSSessionCheckRequest();
    }

}
