package com.garlavo.services.parser;

import com.garlavo.common.parser.exception.ParserException;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Maps a JSON object onto a bean by field name; keys without a field are ignored.
 */
public class ResponseParser {

    private static final Gson GSON = new Gson();

    /**
     * Empty or malformed text, or text that is not an object of that shape, throws.
     */
    public static <T> T parse(String json, Class<T> cls) throws ParserException {
        T result;
        try {
            result = GSON.fromJson(json, cls);
        } catch (JsonParseException ex) {
            throw new ParserException(ex);
        }
        if (result == null) throw new ParserException("Empty response");
        return result;
    }
}
