package com.garlavo.app.core.request;

import com.android.volley.l;
import com.android.volley.o;
import com.android.volley.toolbox.i;
import com.garlavo.common.network.request.BaseRequest;
import com.garlavo.engine.application.config.ConfigReader;
import com.garlavo.engine.application.config.ConfigSource;
import com.garlavo.engine.application.config.parser.ConfigParser;
import com.garlavo.engine.application.data.AppConfig;
import com.garlavo.toolkit.util.ContentUtils;

/**
 * Fetches and parses a config document.
 */
public class ParsedRequest extends BaseRequest {

    public ParsedRequest(String url, i<ConfigSource> listener) {
        this(url, listener, listener);
    }

    public ParsedRequest(String url,
                         o.b_2 listener, o.a_2 errorListener) {
        // 0 selects GET, matching the 0 that usePostFlag gives for non-POST services.
        super(0, url, listener, errorListener);
    }

    /**
     * Parses against the default localization; a read failure is rethrown so it takes the error
     * path.
     */
    protected ConfigSource parse(String response) throws l {
        try {
            return new ConfigParser(ContentUtils.toInput(response),
                    AppConfig.Localization.getDefault()).parse();
        } catch (ConfigReader.ReadException ex) {
            throw new l(ex);
        }
    }

    @Override
    protected Object parseString(String data) throws l {
        return parse(data);
    }

}
