package com.garlavo.common.parser;

/**
 * Shared parsing types.
 */
public class CommonParser {

    /**
     * Marks a bean that a JSON body is read into by field name.
     */
    public interface Parsable {
    }
}
