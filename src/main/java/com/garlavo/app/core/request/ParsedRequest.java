/*
 * GET request that parses the whole body as a ConfigSource. ContentUtils turns the string into an
 * input, and ConfigParser reads it against the default localization. The single-argument
 * constructor wires one RequestFuture as both listener and error listener, so a caller can block
 * on the result.
 */
package com.garlavo.app.core.request;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.RequestFuture;
import com.garlavo.common.network.request.BaseRequest;
import com.garlavo.engine.application.config.ConfigReader;
import com.garlavo.engine.application.source.ConfigSource;
import com.garlavo.engine.application.config.parser.ConfigParser;
import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.toolkit.util.ContentUtils;

public class ParsedRequest extends BaseRequest {

    public ParsedRequest(String url, RequestFuture<ConfigSource> listener) {
        this(url, listener, listener);
    }

    public ParsedRequest(String url,
                         Response.Listener listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
    }

    protected ConfigSource parse(String response) throws ParseError {
        try {
            return new ConfigParser(ContentUtils.toInput(response),
                    AppConfig.Localization.getDefault()).parse();
        } catch (ConfigReader.ReadException ex) {
            throw new ParseError(ex);
        }
    }

    @Override
    protected Object parseString(String data) throws ParseError {
        return parse(data);
    }

}
