/*
 * Fetches a URL and parses the body as a single config section with ConfigParser.SectionParser and
 * the default localization. It delivers a ConfigSource.Section to the listener, or to a
 * RequestFuture used for both callbacks. It calls the BaseRequest constructor without a method,
 * unlike ParsedRequest and ResultRequest.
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

public class IndexedRequest extends BaseRequest {

    public IndexedRequest(String url, RequestFuture<ConfigSource.Section> listener) {
        this(url, listener, listener);
    }

    public IndexedRequest(String url,
                          Response.Listener listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    /**
     * A SectionReadException is turned into a Volley ParseError, so the failure reaches the error
     * listener instead of escaping the parse step.
     */
    protected ConfigSource.Section parse(String response) throws ParseError {
        try {
            return new ConfigParser.SectionParser(response,
                    AppConfig.Localization.getDefault()).parse();
        } catch (ConfigReader.SectionReader.SectionReadException ex) {
            throw new ParseError(ex);
        }
    }

    @Override
    protected Object parseString(String data) throws ParseError {
        return parse(data);
    }

}
