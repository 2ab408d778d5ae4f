/*
 * Fixes the method to GET and turns the decoded text into a bean of cls through ResponseParser.
 */
package com.garlavo.common.network.request;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.services.parser.ResponseParser;

/**
 * GETs a JSON body and reads it into a bean of the given class.
 */
public class ObjectRequest<T> extends BaseRequest<T> {

    private final Class<T> cls;

    public ObjectRequest(String url, Class<T> cls, Response.Listener<T> listener,
                         Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
        this.cls = cls;
    }

    @Override
    protected Object parseString(String data) throws ParseError {
        try {
            return ResponseParser.parse(data, cls);
        } catch (ParserException ex) {
            // Wrapping ParserException in ParseError lets BaseRequest return it as a failed
            // response, so the error listener receives it.
            throw new ParseError(ex);
        }
    }
}
