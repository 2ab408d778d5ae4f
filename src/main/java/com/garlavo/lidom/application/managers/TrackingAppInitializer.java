/*
 * On the first configuration load only, sets up app-wide tracking. It switches debug mode on the
 * shared TrackingManager and registers a QoS tracker and a Google Analytics tracker, both built
 * from localized configuration values. onCreate only registers the config listener, and
 * initTracking does the work when the initializing load reports in. getServiceSetting reads keys
 * under the QoS service entry and substitutes defaults for empty values.
 */
package com.garlavo.lidom.application.managers;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.garlavo.toolkit.util.DateUtils;
import com.garlavo.android.tracking.core.TrackingManager;
import com.garlavo.android.tracking.ga.GaTracker;
import com.garlavo.android.tracking.qos.QosTracker;
import com.garlavo.engine.application.EngineModule;
import com.garlavo.engine.application.source.ConfigSource;
import com.garlavo.engine.application.config.AppConfig;

public class TrackingAppInitializer extends EngineModule {

    @Override
    protected void onCreate(final Application application) {
        super.onCreate(application);
        // Trackers are added on the first config load only, not again on later loads.
        AppConfig.getInstance().addConfigListener(new AppConfig.ConfigListener() {
            @Override
            public void onConfigLoaded(AppConfig config, ConfigSource configSource, boolean isInitializing) {
                if (isInitializing) {
                    TrackingAppInitializer.this
                            .initTracking(application.getApplicationContext());
                }
            }
        });
    }

    private void initTracking(Context context) {
        // The "debugLog" localization parameter is parsed with true as the fallback value.
        boolean debug =
                DateUtils.parseBoolean(AppConfig.Localization.getParameter("debugLog"),
                        true);
        TrackingManager instance = TrackingManager.getInstance();
        instance.setDebugMode(debug);
        QosTracker.Builder builder = new QosTracker.Builder(context);
        // The app id is the QoS service entry itself, while interval, server and app key come from
        // keys nested under that entry.
        builder.setAppId(AppConfig.Localization.getValue("nl.service.qos"))
                .setInterval(
                        Long.parseLong(getServiceSetting("sampleInterval",
                                "60")) * 1000)
                .setServer(getServiceSetting("siteID", null))
                .setAppKey(getServiceSetting("productID", null));
        QosTracker qosTracker = builder.build();
        instance.addTracker(qosTracker);

        GaTracker.Builder googleBuilder = new GaTracker.Builder(context);
        // The tracking id is the "gaa" key under the GA service entry.
        GaTracker gaTracker = googleBuilder
                .setTrackingId(AppConfig.Localization.getValue("nl.service.gaa", "gaa"))
                .build();
        instance.addTracker(gaTracker);
    }

    // Reads a QoS service setting, falling back to the default when it is empty.
    private String getServiceSetting(String key, String defaultValue) {
        String value = AppConfig.Localization.getValue("nl.service.qos", key);
        return !TextUtils.isEmpty(value) ? value : defaultValue;
    }
}
