package com.garlavo.android.tracking.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.garlavo.android.tracking.core.model.media.MediaParams;
import com.garlavo.android.tracking.device.BaseTracker;
import com.garlavo.android.tracking.device.PlayerTracker;
import com.garlavo.android.tracking.device.TrackerManager;
import com.garlavo.android.tracking.device.TrackingLog;
import com.garlavo.android.tracking.model.DefaultParams;
import com.garlavo.android.tracking.model.TrackingParams;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The process-wide hub: holds the default params and the trackers, fans every event out to the
 * ready ones and tells them when the app comes to the foreground (start) or leaves it (stop).
 */
public class TrackingManager {

    private static TrackingManager instance;

    private final DefaultParams defaultParams;
    private final List<Tracker> trackers = new CopyOnWriteArrayList<>();
    private final TrackerManager trackerManager;
    private final Application.ActivityLifecycleCallbacks callbacks = new LifecycleCallbacks();
    private boolean debugMode;
    /**
     * Activities between onStart and onStop; the app is in the foreground while this is above 0.
     */
    private int started;

    private TrackingManager(Application application) {
        defaultParams = new DefaultParams(application);
        trackerManager = new TrackerManager(application);
    }

    /**
     * Only the first call creates the manager.
     */
    public static synchronized void initialize(Application application) {
        if (instance == null) {
            instance = new TrackingManager(application);
        }
    }

    public static TrackingManager getInstance() {
        return instance;
    }

    public Application.ActivityLifecycleCallbacks getActivityLifecycleCallbacks() {
        return callbacks;
    }

    /**
     * Debug mode also turns the tracking log on.
     */
    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        TrackingLog.setEnabled(debugMode);
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    /**
     * A ready BaseTracker also gets its media tracker registered. A tracker added while the app is
     * in the foreground is started at once.
     */
    public void addTracker(Tracker tracker) {
        trackers.add(tracker);
        if (tracker instanceof BaseTracker && tracker.isReady()) {
            trackerManager.addTracker(((BaseTracker) tracker).createVideoTracker());
        }
        if (started > 0) {
            tracker.start();
        }
    }

    public DefaultParams getDefaultParams() {
        return defaultParams;
    }

    /**
     * The params merged into every event; the same object as {@link #getDefaultParams()}.
     */
    public TrackingParams getGlobalParams() {
        return defaultParams;
    }

    public void track(TrackingParams params) {
        for (Tracker tracker : trackers) {
            if (tracker.isReady()) {
                tracker.track(params);
            }
        }
    }

    /**
     * No severity is configured per error code, so the caller's default applies.
     */
    public int getErrorSeverity(String code, int defaultSeverity) {
        return defaultSeverity;
    }

    /**
     * Severities run from 1 (minor) to 3 (playback failed); all of them are tracked.
     */
    public boolean isSeverityTracked(int severity) {
        return severity > 0;
    }

    public TrackingApi getTrackerManager() {
        return trackerManager;
    }

    /**
     * @return the player plugin that reports one playback of the media to the media trackers
     */
    public PlayerTracker createAnalytics(MediaParams params) {
        return new PlayerTracker(params);
    }

    private class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            for (Tracker tracker : trackers) {
                tracker.onActivityCreated(activity);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (started++ == 0) {
                for (Tracker tracker : trackers) {
                    tracker.start();
                }
            }
            for (Tracker tracker : trackers) {
                tracker.onActivityStarted(activity);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            for (Tracker tracker : trackers) {
                tracker.onActivityResumed(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            for (Tracker tracker : trackers) {
                tracker.onActivityPaused(activity);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            for (Tracker tracker : trackers) {
                tracker.onActivityStopped(activity);
            }
            if (--started == 0) {
                for (Tracker tracker : trackers) {
                    tracker.stop();
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            for (Tracker tracker : trackers) {
                tracker.onActivityDestroyed(activity);
            }
        }
    }
}
