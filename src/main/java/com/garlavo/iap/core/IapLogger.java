/*
 * Prefixing wrapper over one shared SLF4J logger named NLIAP. Each instance adds a fixed version
 * tag and, when made from a class, that class's simple name in brackets. It then forwards to info
 * or warn, with args filling the message's {} placeholders. forClass(null) gives the version tag
 * alone.
 */
package com.garlavo.iap.core;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A logger that internally use SLF4J.
 */
public class IapLogger {

    private static final Logger logger = LoggerFactory.getLogger("NLIAP");

    public static IapLogger forClass(Class<?> cls) {
        return new IapLogger(cls == null ? null : cls.getSimpleName());
    }

    private final String tag;

    private IapLogger(String tag) {
        this.tag = tag;
    }

    public void info(String message) {
        logger.info(buildPrefix() + message);
    }

    public void infoWithArgs(String message, Object... args) {
        logger.info(buildPrefix() + message, args);
    }

    public void warn(String message) {
        logger.warn(buildPrefix() + message);
    }

    public void warnWithArgs(String message, Object... args) {
        logger.warn(buildPrefix() + message, args);
    }

    private String buildPrefix() {
        return tag == null ? "[1.1.0-SNAPSHOT] " : "[1.1.0-SNAPSHOT] [" + tag + "] ";
    }
    
}
