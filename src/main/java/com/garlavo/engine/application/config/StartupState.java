package com.garlavo.engine.application.config;

/**
 * Whether the launch stages have completed in this process.
 */
public class StartupState {

    private static final StartupState INSTANCE = new StartupState();

    private boolean ready;

    public static StartupState getInstance() {
        return INSTANCE;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Set by the launch stages when they have all completed.
     */
    public void setReady(boolean ready) {
        this.ready = ready;
    }
}
