/*
 * GET request that parses the body as a menu with MenuParser and the default localization. It
 * returns a MenuItem2 to the listener, or to a RequestFuture used as both callbacks.
 */
package com.garlavo.app.core.request;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.RequestFuture;
import com.garlavo.common.network.request.BaseRequest;
import com.garlavo.engine.application.data.MenuItem2;
import com.garlavo.engine.application.config.MenuReader;
import com.garlavo.engine.application.config.parser.MenuParser;
import com.garlavo.engine.application.config.AppConfig;

public class ResultRequest extends BaseRequest {

    public ResultRequest(String url, RequestFuture<MenuItem2> listener) {
        this(url, listener, listener);
    }

    public ResultRequest(String url,
                         Response.Listener listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
    }

    protected MenuItem2 parse(String response) throws ParseError {
        try {
            return new MenuParser(response,
                    AppConfig.Localization.getDefault()).parse();
        } catch (MenuReader.MenuReadException ex) {
            throw new ParseError(ex);
        }
    }

    @Override
    protected Object parseString(String data) throws ParseError {
        return parse(data);
    }

}
