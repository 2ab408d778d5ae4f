/*
 * Declares two readers: one turns a whole config document into a ConfigSource, the other turns one
 * section's text into a Section.
 */
package com.garlavo.engine.application.config;

import com.garlavo.engine.application.source.ConfigSource;

/**
 * Reads a config document.
 */
public interface ConfigReader {

    ConfigSource parse() throws ReadException;

    class ReadException extends Exception {
        public ReadException(String message) {
            super(message);
        }
    }

    /**
     * Reads the text of one config section.
     */
    interface SectionReader {

        ConfigSource.Section parse() throws SectionReadException;

        /**
         * Carries only a message, such as the offending line or the text of an I/O error.
         */
        class SectionReadException extends Exception {
            public SectionReadException(String message) {
                super(message);
            }
        }
    }
}
