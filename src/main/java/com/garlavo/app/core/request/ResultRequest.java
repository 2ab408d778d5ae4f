package com.garlavo.app.core.request;

import com.android.volley.l;
import com.android.volley.o;
import com.android.volley.toolbox.i;
import com.garlavo.common.network.request.BaseRequest;
import com.garlavo.engine.application.config.MenuItem2;
import com.garlavo.engine.application.config.MenuReader;
import com.garlavo.engine.application.config.parser.MenuParser;
import com.garlavo.engine.application.data.AppConfig;

/**
 * Fetches and parses a menu tree.
 */
public class ResultRequest extends BaseRequest {

    public ResultRequest(String url, i<MenuItem2> listener) {
        this(url, listener, listener);
    }

    public ResultRequest(String url,
                         o.b_2 listener, o.a_2 errorListener) {
        // 0 selects GET.
        super(0, url, listener, errorListener);
    }

    /**
     * MenuReadException is rethrown so a bad menu takes the error path.
     */
    protected MenuItem2 parse(String response) throws l {
        try {
            return new MenuParser(response,
                    AppConfig.Localization.getDefault()).parse();
        } catch (MenuReader.MenuReadException ex) {
            throw new l(ex);
        }
    }

    @Override
    protected Object parseString(String data) throws l {
        return parse(data);
    }

}
