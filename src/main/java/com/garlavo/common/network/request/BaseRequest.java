package com.garlavo.common.network.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A Volley request that decodes the body to text (UTF-8 unless the response names a charset) and
 * hands it to {@link #parseString(String)}; a ParseError from there takes the error path.
 */
public abstract class BaseRequest<T> extends Request<T> {

    private final Response.Listener<T> listener;

    /**
     * Volley picks the method: POST when there is a body, otherwise GET.
     */
    public BaseRequest(String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(Method.DEPRECATED_GET_OR_POST, url, listener, errorListener);
    }

    public BaseRequest(int method, String url, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    protected abstract Object parseString(String data) throws ParseError;

    @Override
    @SuppressWarnings("unchecked")
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String data = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success((T) parseString(data), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (ParseError e) {
            return Response.error(e);
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (listener != null) listener.onResponse(response);
    }

    /**
     * No form parameters unless a subclass gives them.
     */
    @Override
    protected Map<String, String> getParams() {
        return null;
    }
}
