package com.garlavo.engine.application;

import android.app.Application;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A part of the application registered under a key. The application calls onCreate, onStart and
 * onInitialized on every module, in registration order, as it is created.
 */
public abstract class EngineModule {

    Application application;

    protected void onCreate(Application application) {
    }

    protected void onStart(Application application) {
    }

    protected void onInitialized(Application application) {
    }

    protected Application getApplication() {
        return application;
    }

    /**
     * The modules by key; a key that is not registered gives null.
     */
    public static class ModuleRegistry {

        static final Map<String, EngineModule> MODULES = new LinkedHashMap<>();

        public static EngineModule getModule(String key) {
            return MODULES.get(key);
        }

        public static EngineModule get(String key) {
            return getModule(key);
        }
    }
}
