/*
 * Starts the Fresco image pipeline and builds image URLs from a template held in config. onCreate
 * initializes Fresco with a request logging listener. On each config load, it sets Fresco's log
 * level from the debug flag. The URL helpers take a size token from the same config group and fill
 * the template with the cleaned name, that size and the file extension.
 */
package com.garlavo.lidom.application.managers;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.common.logging.FLog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.listener.RequestLoggingListener;
import com.garlavo.engine.application.EngineModule;
import com.garlavo.engine.application.source.ConfigSource;
import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.engine.application.config.NetworkMonitor;

import java.util.HashSet;
import java.util.Set;

public class ImageManager extends EngineModule {

    public static ImageManager getInstance() {
        return (ImageManager) EngineModule.ModuleRegistry.get("lib.manager.image");
    }

    @Override
    protected void onCreate(Application application) {
        super.onCreate(application);

        Set<RequestListener> listeners = new HashSet<>();
        listeners.add(new RequestLoggingListener());
        // Done at module creation, not on config load, so the pipeline exists before any image is
        // requested.
        Fresco.initialize(application, ImagePipelineConfig.newBuilder(application).setRequestListeners(listeners).build());

        AppConfig.getInstance().addConfigListener(new AppConfig.ConfigListener() {
            @Override
            public void onConfigLoaded(AppConfig appConfig, ConfigSource configSource, boolean isInitializing) {
                // Verbose logging when NetworkMonitor reports debug enabled; warnings and above
                // otherwise.
                if (NetworkMonitor.getInstance().isDebugEnabled()) {
                    FLog.setMinimumLoggingLevel(Log.VERBOSE);
                } else {
                    FLog.setMinimumLoggingLevel(Log.WARN);
                }
            }
        });
    }

    public String getSmallImageUrl(String imageName) {
        // The size token is read from config, under sImg here and under bImg for big images.
        return buildImageUrl(imageName, AppConfig.Localization.getParam("nl.image.path.program", "sImg"));
    }

    public String getBigImageUrl(String imageName) {
        return buildImageUrl(imageName, AppConfig.Localization.getParam("nl.image.path.program", "bImg"));
    }

    public String buildImageUrl(String imageName, String size) {
        // A null or empty name yields null, with no config lookup.
        if (TextUtils.isEmpty(imageName)) return null;
        // For example, "logo.png" fills imgName with the regex-stripped name, imgSize with the
        // token and imgSuffix with "png".
        return AppConfig.Localization.getFormattedParam("nl.image.path.program", AppConfig.Localization.Params
                .of("imgName", stripImageRegex(imageName))
                .put("imgSize", size)
                .put("imgSuffix", getImageSuffix(imageName)));
    }


    private String getImageSuffix(String imageName) {
        String[] s = imageName.split("\\.");
        // "a.b.gif" gives "gif". Both "logo" and "logo." give "jpg", because split drops trailing
        // empty strings.
        return s.length < 2 ? "jpg" : s[s.length - 1];
    }

    private String stripImageRegex(String image) {
        String regex = AppConfig.Localization.getParam("nl.image.path.program", "regex");
        // Every match of the configured regex is removed. With no regex configured, the name is
        // used as is. The suffix is still taken from the unstripped name.
        return !TextUtils.isEmpty(regex) ? image.replaceAll(regex, "") : image;
    }
}
