/*
 * Holds device facts read at creation (device id, model, smallest screen width and the tablet
 * threshold) and answers screen-class questions from them. It also publishes a "timestamp"
 * localization param: the time in whole seconds divided by a poll interval. The first value comes
 * from the device clock at creation. After each config load, the param is rewritten from the
 * ApiManager server date and then again every interval through the handler.
 */
package com.garlavo.app.core.application.manager;

import android.app.Activity;
import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;

import com.garlavo.engine.application.EngineModule;
import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.engine.application.source.ConfigSource;
import com.garlavo.toolkit.util.DateUtils;
import com.garlavo.toolkit.util.DeviceUtils;

import java.util.Calendar;

public class DeviceManager extends EngineModule {
    private int screenWidthDp;
    /**
     * Smallest-width threshold in dp; it is replaced by the "tabletSmallestScreenWidthDp" config
     * value in onCreate.
     */
    private int screenWidthThreshold = 640;
    private Handler handler = new Handler();
    private String deviceId;
    private String deviceModel;
    private int pollIntervalSeconds = 10;
    /**
     * Saves the server time, then reposts itself, so it repeats every pollIntervalSeconds on the
     * handler; the 1000L makes the delay a long.
     */
    private final Runnable timeUpdater = new Runnable() {
        @Override
        public void run() {
            saveTimestamp(ApiManager.getInstance().getServerDate().getTime());
            handler.postDelayed(this, pollIntervalSeconds * 1000L);
        }
    };

    public static DeviceManager getInstance() {
        return (DeviceManager) EngineModule.ModuleRegistry.getModule("lib.manager.device");
    }

    @Override
    protected void onCreate(Application application) {
        super.onCreate(application);
        this.screenWidthThreshold = readScreenThreshold();
        this.screenWidthDp = getScreenWidthDp();
        this.deviceId = DeviceUtils.getDeviceId(application);
        this.deviceModel = DeviceUtils.getDeviceModel(application);

        // Runs before any config load, so it uses the device clock and the default 10-second
        // interval.
        saveTimestamp(Calendar.getInstance().getTimeInMillis());
    }

    @Override
    protected void onStart(Application application) {
        super.onStart(application);
        AppConfig.getInstance().addListener(new AppConfig.ConfigListener() {
            @Override
            public void onConfigLoaded(AppConfig config, ConfigSource source, boolean isInitializing) {
                // The interval is refreshed before timeUpdater runs, so the saved bucket uses the
                // new value.
                pollIntervalSeconds = fetchPollInterval();
                timeUpdater.run();
            }
        });
    }

    private void saveTimestamp(long timestamp) {
        // Turns milliseconds into an interval bucket; with a 10-second interval, 125000 ms gives
        // 125 / 10 = 12, so every time inside one interval saves the same value.
        AppConfig.Localization.setParam("timestamp", String.valueOf(timestamp / 1000 / pollIntervalSeconds));
    }

    private int fetchPollInterval() {
        return DateUtils.parseInt(AppConfig.Localization.getParam("nl.service.interval", "timestamp"),
                10);
    }

    private int readScreenThreshold() {
        return DateUtils.parseInt(AppConfig.Localization.getValue("tabletSmallestScreenWidthDp"),
                640);
    }

    public int getScreenWidthDp() {
        return getApplication().getResources().getConfiguration().smallestScreenWidthDp;
    }

    public boolean isSmallScreen() {
        // A television is never small. Otherwise, for example, 600 dp against 640 is small and 720
        // is not.
        return !isTelevision() && screenWidthDp < screenWidthThreshold;
    }

    public boolean isTelevision() {
        return ((UiModeManager) getApplication().getSystemService(Context.UI_MODE_SERVICE)).getCurrentModeType()
                == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void lockOrientation(Activity activity) {
        // Small screens are locked to portrait and all others to sensor landscape.
        if (isSmallScreen()) activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }
}
