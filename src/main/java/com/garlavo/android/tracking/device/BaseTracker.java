/*
 * Shared base for device trackers that run their payloads through a loaded script. Construction
 * first loads the tracker's own script from getScriptPath into config. A background thread then
 * fetches a remote script from the config URL and writes it to a file. It hands the script to the
 * main thread, where it is registered and replaces config. isReady stays false until a load
 * succeeds, and the lifecycle and activity callbacks are empty, so subclasses override only the
 * ones they need.
 */
package com.garlavo.android.tracking.device;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import okhttp3.Request;

import com.garlavo.android.tracking.core.Tracker;
import com.garlavo.android.tracking.core.internal.HttpClient;
import com.garlavo.android.tracking.model.TrackingParams;
import com.garlavo.android.tracking.core.model.event.EventParams;
import com.garlavo.android.tracking.script.ScriptEngine;
import com.garlavo.android.tracking.script.ScriptTracker;

import java.io.IOException;
import java.util.Map;

@SuppressWarnings("unused")
public abstract class BaseTracker implements Tracker {

    protected final Context context;
    /**
     * Replaced from the main thread by applyRemoteConfig; null while no script has loaded.
     */
    protected ScriptTracker config;

    public BaseTracker(Context context, String configUrl) {
        this.context = context;
        // getScriptPath is called from this constructor before subclass fields are initialized, so
        // implementations must not depend on their own instance state.
        this.config = loadTracker(this.context, getScriptPath());
        loadRemoteConfig(configUrl);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void onActivityCreated(Activity activity) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void track(EventParams event) {
        // The cast selects the track(TrackingParams) overload instead of calling this method
        // again.
        track((TrackingParams) event);
    }

    private void applyRemoteConfig(String config) {
        if (!TextUtils.isEmpty(config)) {
            // The remote script is registered under "remote/" plus the tracker id, which keeps it
            // apart from the local asset path. An empty string leaves the current config in place.
            String id = "remote/" + getTrackerId();
            ScriptEngine.getInstance(context).registerScript(id, config);
            this.config = loadTracker(context, id);
        }
    }

    /**
     * @return the id the remote script is stored and registered under
     */
    public abstract String getTrackerId();

    /**
     * @return the asset path of the tracker's own script
     */
    public abstract String getScriptPath();

    public abstract void track(Map<String, String> params);

    public abstract void trackMedia(Map<String, String> params);

    @Override
    public boolean isReady() {
        return config != null;
    }

    public Context getContext() {
        return context;
    }

    public ScriptTracker getConfig() {
        return config;
    }

    /**
     * Any load exception is printed and yields null, which makes isReady false.
     */
    protected synchronized ScriptTracker loadTracker(Context context, String scriptPath) {
        ScriptTracker config = null;
        try {
            config = ScriptEngine.getInstance(context).loadScript(scriptPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return config;
    }

    public abstract VideoTracker createVideoTracker();

    @SuppressWarnings("unchecked")
    private void loadRemoteConfig(final String url) {
        // With no tracker id there is no remote fetch at all. An empty URL still starts the
        // thread, but nothing is fetched or applied.
        if (!TextUtils.isEmpty(getTrackerId())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String remoteConfig = null;
                    if (!TextUtils.isEmpty(url)) {
                        try {
                            Request.Builder builder = new Request.Builder();
                            builder.url(url);
                            // The response body is read fully on this worker thread, and a
                            // non-empty body is also written to a file named by the tracker id.
                            // Network failures are printed and leave the local script in use.
                            remoteConfig = HttpClient.getClient().newCall(builder.build()).execute().body().string();
                            if (!TextUtils.isEmpty(remoteConfig)) {
                                DeviceInfo.writeFile(context, getTrackerId(), remoteConfig);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (!TextUtils.isEmpty(remoteConfig)) {
                        final String config = remoteConfig;
                        // Applying the script is posted to the main looper, so the engine
                        // registration and the config swap happen there rather than on the worker.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                applyRemoteConfig(config);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    public static class TrackerConfig {

        public final Context context;
        public final String configUrl;

        public TrackerConfig(Context context, String configUrl) {
            // Holds the application context, so the config never keeps a reference to an Activity
            // passed in.
            this.context = context.getApplicationContext();
            this.configUrl = configUrl;
        }
    }

}
