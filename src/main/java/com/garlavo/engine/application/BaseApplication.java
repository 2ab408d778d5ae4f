package com.garlavo.engine.application;

import android.app.Application;

import com.garlavo.common.request.RequestManager;
import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.engine.application.source.ConfigSource;

/**
 * Creates the request queue, a fresh AppConfig and the modules that subclasses register, and
 * tells subclasses of every config load through {@link #onConfigLoaded(AppConfig, boolean)}.
 */
public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        RequestManager.initialize(this);
        AppConfig.init(this);
        EngineModule.ModuleRegistry.MODULES.clear();
        onRegisterModules();
        registerModules();
        for (EngineModule module : EngineModule.ModuleRegistry.MODULES.values()) module.onCreate(this);
        for (EngineModule module : EngineModule.ModuleRegistry.MODULES.values()) module.onStart(this);
        for (EngineModule module : EngineModule.ModuleRegistry.MODULES.values()) module.onInitialized(this);
        AppConfig.getInstance().addConfigListener(new AppConfig.ConfigListener() {
            @Override
            public void onConfigLoaded(AppConfig config, ConfigSource source, boolean isInitializing) {
                BaseApplication.this.onConfigLoaded(config, isInitializing);
            }
        });
    }

    protected void onRegisterModules() {
    }

    protected void registerModules() {
    }

    protected void registerModule(String key, EngineModule module) {
        module.application = this;
        EngineModule.ModuleRegistry.MODULES.put(key, module);
    }

    /**
     * Called on every config load; isInitializing is true on the first one only.
     */
    protected void onConfigLoaded(AppConfig config, boolean isInitializing) {
    }
}
