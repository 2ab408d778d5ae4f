package com.garlavo.engine.application.config;

import com.garlavo.toolkit.util.DateUtils;

/**
 * Diagnostics switches read from the config.
 */
public class NetworkMonitor {

    private static final NetworkMonitor INSTANCE = new NetworkMonitor();

    public static NetworkMonitor getInstance() {
        return INSTANCE;
    }

    /**
     * The config's "debugLog" value; off when it is missing.
     */
    public boolean isDebugEnabled() {
        return DateUtils.parseBoolean(AppConfig.Localization.getValue("debugLog"));
    }
}
