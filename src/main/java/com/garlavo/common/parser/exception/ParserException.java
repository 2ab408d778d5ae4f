package com.garlavo.common.parser.exception;

/**
 * A response body that could not be read.
 */
public class ParserException extends Exception {

    public ParserException(String message) {
        super(message);
    }

    public ParserException(Throwable cause) {
        super(cause);
    }
}
