/*
 * Counts the app's started activities to tell foreground from background. When the count drops to
 * zero it records the time. When the first activity starts again after at least SESSION_TIMEOUT,
 * it calls every listener. track must register the shared instance from getInstance before any
 * counting happens.
 */
package com.garlavo.app.core.application.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Ends the user's session when the app comes back after SESSION_TIMEOUT in the background: its
 * listeners (the open screens) are told so they can start afresh. LaunchStageManager has it
 * follow the application's activities.
 */
public class SessionManager implements Application.ActivityLifecycleCallbacks {

    /**
     * 30 × 60 × 1000 = 1,800,000 ms, or 30 minutes.
     */
    private static final long SESSION_TIMEOUT = 30 * 60 * 1000L;

    private static SessionManager instance;

    private final List<SessionListener> listeners = new CopyOnWriteArrayList<>();
    private int startedActivities;
    /**
     * -1 means the app has not gone to the background since track, so the first start after launch
     * never times out.
     */
    private long backgroundSince = -1;

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    /**
     * Follows the application's activities, starting with none in the foreground.
     */
    public void track(Application application) {
        startedActivities = 0;
        backgroundSince = -1;
        application.registerActivityLifecycleCallbacks(this);
    }

    public void addListener(SessionListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(SessionListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment tests the count from before this start, so only the first visible
        // activity checks the gap. For example, backgrounded at 1,000,000 and started at 2,900,000
        // gives 1,900,000 ≥ 1,800,000, so the listeners are told.
        if (startedActivities++ == 0 && backgroundSince >= 0
                && SystemClock.elapsedRealtime() - backgroundSince >= SESSION_TIMEOUT) {
            for (SessionListener listener : listeners) {
                listener.onSessionTimeout(this);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The pre-decrement records the time only when the last started activity stops.
        // elapsedRealtime keeps counting through device sleep.
        if (--startedActivities == 0) {
            backgroundSince = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public interface SessionListener {
        void onSessionTimeout(SessionManager manager);
    }
}
