package com.garlavo.app.core.request;

import com.android.volley.l;
import com.android.volley.o;
import com.android.volley.toolbox.i;
import com.garlavo.common.network.request.BaseRequest;
import com.garlavo.engine.application.config.ConfigReader;
import com.garlavo.engine.application.config.ConfigSource;
import com.garlavo.engine.application.config.parser.ConfigParser;
import com.garlavo.engine.application.data.AppConfig;

/**
 * Fetches and parses a single config section.
 */
public class IndexedRequest extends BaseRequest {

    public IndexedRequest(String url, i<ConfigSource.Section> listener) {
        this(url, listener, listener);
    }

    public IndexedRequest(String url,
                          o.b_2 listener, o.a_2 errorListener) {
        // Uses BaseRequest's constructor without a method argument.
        super(url, listener, errorListener);
    }

    /**
     * SectionReadException is rethrown so a bad section takes the error path.
     */
    protected ConfigSource.Section parse(String response) throws l {
        try {
            return new ConfigParser.SectionParser(response,
                    AppConfig.Localization.getDefault()).parse();
        } catch (ConfigReader.SectionReader.SectionReadException ex) {
            throw new l(ex);
        }
    }

    @Override
    protected Object parseString(String data) throws l {
        return parse(data);
    }

}
