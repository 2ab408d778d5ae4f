/*
 * Maps each live activity to a state number kept current by application lifecycle callbacks.
 * Created and stopped store 0, started and paused store 1, resumed stores 2, and destroyed removes
 * the entry. The tracker registers itself with the application on construction. It therefore only
 * learns about activities whose callbacks arrive afterwards. getResumedActivity searches the map
 * for state 2.
 */
package com.garlavo.iap.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 监控Activity的生命周期
 */
class ActivityTracker implements android.app.Application.ActivityLifecycleCallbacks {

	private final Map<Activity, Integer> activityStates;

	ActivityTracker(Context context) {
		final Application application = (Application) context.getApplicationContext();
		application.registerActivityLifecycleCallbacks(this);
		activityStates = Collections.synchronizedMap(new HashMap<Activity, Integer>());
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		activityStates.put(activity, 0);
	}

	@Override
	public void onActivityStarted(Activity activity) {
		activityStates.put(activity, 1);
	}

	@Override
	public void onActivityResumed(Activity activity) {
		activityStates.put(activity, 2);
	}

	@Override
	public void onActivityPaused(Activity activity) {
		activityStates.put(activity, 1);
	}

	@Override
	public void onActivityStopped(Activity activity) {
		activityStates.put(activity, 0);
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		// Removing the entry on destroy stops the map from holding and returning finished
		// activities.
		activityStates.remove(activity);
	}

    public Activity getResumedActivity() {
        final Set<Map.Entry<Activity, Integer>> entries = activityStates.entrySet();
        if (entries != null) {
            for (Map.Entry<Activity, Integer> entry : entries) {
                // Unboxes the stored Integer. The first entry with state 2 in the map's iteration
                // order wins.
                if (2 == entry.getValue()) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }

}
