/*
 * Boots the app process: it wires NLSClient message lookup to the app's localization config, sets
 * the process-wide HTTP user agent and initializes Fresco. It also registers the six manager
 * modules under string keys. Other code fetches those modules back by the same keys, as
 * ApiManager.getInstance and DeviceManager.getInstance do. On the initializing config load it also
 * adds an EventHub listener.
 */
package com.garlavo.app.core.application;

import android.util.Log;

import com.facebook.common.logging.FLog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.listener.RequestLoggingListener;
import com.garlavo.app.core.application.manager.ApiManager;
import com.garlavo.app.core.application.manager.DeviceManager;
import com.garlavo.app.core.application.manager.LaunchStageManager;
import com.garlavo.app.core.application.manager.LocaleManager;
import com.garlavo.app.core.application.manager.MediaManager;
import com.garlavo.app.core.application.manager.MenuManager;
import com.garlavo.engine.application.BaseApplication;
import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.engine.core.EventHub;
import com.garlavo.services.NLSClient;
import com.garlavo.toolkit.util.DateUtils;
import com.garlavo.toolkit.util.DeviceUtils;

import java.util.HashSet;
import java.util.Set;

public class CoreApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // NLSClient asks this generator to turn a message key into text, and the text comes from
        // the localization message lookup in the app config.
        NLSClient.setMsgGenerator(new NLSClient.MsgGenerator() {
            @Override
            public String generate(String key) {
                return AppConfig.Localization.MessageLookup.getMessage(key);
            }
        });
        // Sets the JVM-wide http.agent property, which HttpURLConnection uses as its default
        // User-Agent, to this device's agent string.
        System.setProperty("http.agent", DeviceUtils.getUserAgent(this));

        // Runs after super.onCreate and after the user agent is set.
        initFresco();
    }

    @Override
    protected void onRegisterModules() {
        super.onRegisterModules();
        registerManagers();
    }

    protected void registerManagers() {
        // Each key is the lookup key for the module's getInstance, so renaming one here breaks
        // that lookup (for example, "lib.manager.api" is what ApiManager.getInstance casts back).
        registerModule("lib.manager.device", new DeviceManager());

        registerModule("lib.manager.launch", new LaunchStageManager());
        registerModule("lib.manager.api", new ApiManager());
        registerModule("lib.manager.media", new MediaManager());
        registerModule("lib.manager.locale", new LocaleManager());
        registerModule("lib.manager.menu", new MenuManager());
    }


    private void initFresco(){
        // When the "logFresco" flag is on, Fresco gets a request logging listener and verbose FLog
        // output; otherwise it starts with its default pipeline.
        if (DateUtils.isEnabled("logFresco")) {
            Set<RequestListener> requestListeners = new HashSet<>();
            requestListeners.add(new RequestLoggingListener());
            ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                    .setRequestListeners(requestListeners)
                    .build();
            Fresco.initialize(this, config);
            FLog.setMinimumLoggingLevel(Log.VERBOSE);
        } else {
            Fresco.initialize(this);
        }
    }

    @Override
    protected void onConfigLoaded(AppConfig config, boolean isInitializing) {
        super.onConfigLoaded(config, isInitializing);
        // The listener is added only on the initializing load, so later config reloads do not
        // stack up more listeners.
        if (isInitializing) {
            EventHub.getInstance().addListener(new EventHub.Listener(){
            });
        }
    }
}
