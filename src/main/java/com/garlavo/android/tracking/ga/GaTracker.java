/*
 * Sends Google Analytics hits built from tracking params. A builder gathers settings, the
 * constructor creates or reuses an analytics tracker, and track(TrackingParams) merges global and
 * per-call params, maps them through the base config and sends either a screen view or an event.
 * Media tracking goes through the same event path, via a video tracker that calls track after the
 * base media start and end.
 */
package com.garlavo.android.tracking.ga;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.garlavo.android.tracking.core.TrackingManager;
import com.garlavo.android.tracking.device.BaseTracker;
import com.garlavo.android.tracking.device.TrackingLog;
import com.garlavo.android.tracking.device.VideoTracker;
import com.garlavo.android.tracking.model.TrackingParams;

import java.util.Map;

public class GaTracker extends BaseTracker {

    private final GaSettings mSettings;
    private final Tracker mTracker;

    /**
     * mSettings is assigned before createTracker runs because createTracker reads the tracking id
     * and the three flags from it.
     */
    private GaTracker(Builder builder) {
        super(builder.context, builder.configUrl);
        mSettings = builder.settings;
        mTracker = createTracker(context, builder);
    }

    public static class Builder extends TrackerConfig {

        private Tracker tracker;
        private GaSettings settings = new GaSettings();

        public Builder(Context context) {
            this(context, null);
        }

        public Builder(Context context, String configUrl) {
            super(context, configUrl);
        }

        public Builder setTrackingId(String trackingId) {
            settings.setTrackingId(trackingId);
            return this;
        }

        /**
         * A missing tracking id or a non-positive update interval is only logged; the tracker is
         * still built.
         */
        public GaTracker build() {
            if (TextUtils.isEmpty(settings.getTrackingId())) {
                TrackingLog.e("GATracker", "gaa is NULL!");
            }
            if (settings.getUpdateInterval() <= 0L) {
                TrackingLog.e("GATracker", "update interval is 0!");
            }
            return new GaTracker(this);
        }
    }

    @Override
    public String getTrackerId() {
        return "nl.lib.tracker.ga";
    }

    @Override
    public String getScriptPath() {
        return "js/ga.js";
    }

    @Override
    public void track(Map<String, String> params) {
        String category = params.get("category");
        String action = params.get("action");
        String label = params.get("label");
        String value = params.get("value");
        // Category and action come straight from the map, so absent keys pass null to the event
        // builder.
        HitBuilders.EventBuilder track = new HitBuilders.EventBuilder(category, action);
        track.setLabel(label);
        // "value" is optional; when present it must parse as a long, or NumberFormatException is
        // thrown before anything is sent.
        if (!TextUtils.isEmpty(value)) {
            track.setValue(Long.parseLong(value));
        }
        mTracker.send(track.build());

        TrackingLog.i("GATracker", "googleTrack.send(" + track.toString() + ")");
    }

    @Override
    public void trackMedia(Map<String, String> params) {
        // Media params are sent as ordinary events.
        track(params);
    }

    @Override
    public VideoTracker createVideoTracker() {
        return new GaDelegate(this);
    }

    @Override
    public void track(TrackingParams origin) {
        // Params without a String "_trackType" are dropped before any mapping or sending.
        Object trackType = origin.get("_trackType");
        if (trackType == null || !(trackType instanceof String)) {
            return;
        }

        final TrackingParams params = new TrackingParams();
        params.putAll(TrackingManager.getInstance().getGlobalParams());
        // Added after the globals so per-call values win on duplicate keys: a global label "home"
        // and a call label "promo" give "promo".
        params.putAll(origin); // 优先级更高

        Map<String, String> ga = null;
        // config is read and used under this object's lock; if it is null, ga stays null and the
        // validator decides whether to stop.
        synchronized (this) {
            if (config != null) {
                ga = config.track(params.toMap());
            }
        }
        if (!GaTrackerRules.Validator.isValid(ga, params)) {
            return;
        }

        // A "PAGE" type sets the screen name from the mapped "screenName" and sends a screen view;
        // any other type is sent as an event from the mapped category, action, label and value.
        if (((String) trackType).equals("PAGE")) {
            String title = ga.get("screenName");
            mTracker.setScreenName(title);// Set the screen name.
            // Send the 'screenView' hit.
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } else {
            track(ga);
        }
    }

    private Tracker createTracker(Context context, Builder builder) {
        final Tracker tracker;
        // Get tracker.
        GoogleAnalytics ga = GoogleAnalytics.getInstance(context);
        // Analytics library logging is verbose in debug mode and errors only otherwise.
        ga.getLogger().setLogLevel(TrackingManager.getInstance().isDebugMode() ? Logger.LogLevel.VERBOSE : Logger.LogLevel.ERROR);
        // A tracker already held by the builder is used as is, so the settings flags are not
        // applied to it.
        if (builder.tracker != null) {
            tracker = builder.tracker;

        } else {
            tracker = ga.newTracker(mSettings.getTrackingId());
            tracker.enableExceptionReporting(mSettings.isExceptionReportingEnabled());
            tracker.enableAdvertisingIdCollection(mSettings.isAdvertisingIdCollectionEnabled());
            tracker.enableAutoActivityTracking(mSettings.isAutoActivityTrackingEnabled());
        }
        return tracker;
    }
}
