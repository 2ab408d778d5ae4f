package com.garlavo.android.tracking.core;

import android.app.Activity;

import com.garlavo.android.tracking.core.model.event.EventParams;
import com.garlavo.android.tracking.model.TrackingParams;

/**
 * One analytics back end fed by {@link TrackingManager}: tracking params, activity lifecycle and
 * the app going to the foreground (start) or the background (stop).
 */
public interface Tracker {

    void track(TrackingParams params);

    void track(EventParams event);

    /**
     * False while the tracker has no mapping script; TrackingManager then skips it.
     */
    boolean isReady();

    void onResume();

    void onPause();

    void start();

    void stop();

    void onActivityCreated(Activity activity);

    void onActivityStarted(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityStopped(Activity activity);

    void onActivityDestroyed(Activity activity);
}
