package com.garlavo.engine.application.config;

import com.garlavo.engine.application.data.MenuItem2;

/**
 * Reads a menu document into its root item.
 */
public interface MenuReader {

    MenuItem2 parse() throws MenuReadException;

    class MenuReadException extends Exception {
        public MenuReadException(Throwable cause) {
            super(cause);
        }
    }
}
