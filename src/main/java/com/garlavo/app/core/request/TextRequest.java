/*
 * Fetches a URL and passes back the body untouched, wrapped as StringConfigData, to a listener or
 * to a RequestFuture used for both callbacks.
 */
package com.garlavo.app.core.request;

import com.android.volley.Response;
import com.android.volley.toolbox.RequestFuture;
import com.garlavo.common.network.request.BaseRequest;
import com.garlavo.engine.application.config.AppConfig;

public class TextRequest extends BaseRequest {

    public TextRequest(String url, RequestFuture<AppConfig.ConfigData> listener) {
        this(url, listener, listener);
    }

    public TextRequest(String url,
                       Response.Listener listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    /**
     * Does no parsing, so unlike the other request classes this never raises ParseError.
     */
    protected AppConfig.ConfigData parse(String response) {
        return new AppConfig.ConfigData.StringConfigData(response);
    }

    @Override
    protected Object parseString(String data) {
        return parse(data);
    }

}
