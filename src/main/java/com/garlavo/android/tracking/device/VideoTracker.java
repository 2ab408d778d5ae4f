/*
 * Per-tracker media logic driven by TrackerManager. It keeps a heartbeat ticker and, while the
 * live flag is not zero, a half-second percent check against milestones, and it turns both into
 * script-processed payloads. onProgress records the live flag and duration, restarts the percent
 * loop and reschedules the ticker. The play, pause, stop, error and endMedia calls start, pause or
 * stop these loops. Heartbeats and percent hits build params from the attached session and pass
 * them to track, which validates them, runs them through the tracker's script and sends the result
 * when shouldTrack agrees.
 */
package com.garlavo.android.tracking.device;

import android.os.Handler;
import android.os.Message;

import com.garlavo.android.tracking.core.MediaInfo;
import com.garlavo.android.tracking.core.internal.Milestones;
import com.garlavo.android.tracking.core.internal.Session;
import com.garlavo.android.tracking.core.internal.Ticker;
import com.garlavo.android.tracking.core.model.media.MediaParams;
import com.garlavo.android.tracking.script.ScriptTracker;

import java.util.HashMap;
import java.util.Map;

public class VideoTracker implements Ticker.HeartbeatListener {

    protected final String tag;
    protected BaseTracker tracker;
    protected ScriptTracker script;
    private Milestones milestones;
    private String live;
    private long duration;
    protected Session session;
    private MediaInfo mediaInfo;
    private Ticker ticker;
    /**
     * The handler binds to the looper of the thread that constructs this tracker. Message 1 runs
     * checkPercent and re-posts itself every 500 ms until removed, so the check repeats until
     * stop, error or endMedia.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean handled = true;
            switch (msg.what) {
                case 1:
                    checkPercent();
                    handler.sendEmptyMessageDelayed(1, 500);
                    break;
                default:
                    handled = false;
                    break;
            }
            return handled;
        }
    });

    public VideoTracker(BaseTracker tracker) {
        this.tracker = tracker;
        // The tracker's script must already be loaded, because the milestone settings are read
        // from it here.
        script = tracker.getConfig();
        tag = getClass().getSimpleName();
        ticker = new Ticker(this, tag);
        milestones = new Milestones(script.getSetting("VOD_MILESTONES"), isOverSeekEnabled());
    }

    /**
     * Runs the params through the script and sends the result to the tracker.
     *
     * @param params
     */
    protected void track(Map<String, Object> params) {
        if (isValid(params)) {
            final Map<String, String> trackMedia = script.trackMedia(params);
            if (shouldTrack(trackMedia, params)) {
                tracker.trackMedia(trackMedia);
            }
        }
    }

    protected boolean isValid(Map<String, Object> params) {
        // A null or empty params map, or a missing tracker or script, drops the event before the
        // script runs.
        return tracker != null && script != null && params != null && !params.isEmpty();
    }

    /**
     * Logs the script output together with the input.
     *
     * @param trackMedia is script proceed value
     * @param params     input
     * @return whether the script output should be sent
     */
    protected boolean shouldTrack(Map<String, String> trackMedia, Map<String, Object> params) {
        return DeviceInfo.ParamLogger.logParams(tag, tag, trackMedia, params);
    }

    private boolean isOverSeekEnabled() {
        // Only the setting "true", in any letter case, enables over-seek; a missing setting gives
        // false.
        return Boolean.parseBoolean(script.getSetting("OVER_SEEK_MILESTONE"));
    }

    public Map<String, Object> attachSession(Session session) {
        this.session = session;
        // Returns no global params. A subclass may return a map, which TrackerManager merges into
        // every media.
        return null;
    }

    public void startMedia(MediaParams media, MediaInfo info, Map<String, Object> params) {
        mediaInfo = info;
        // Milestones start over for each media, and the info is kept so the percent check can read
        // the position.
        milestones.reset();
    }

    /**
     * @param live "0" for live, "1" otherwise
     */
    public void onProgress(String live, long duration, Map<String, Object> params) {
        this.live = live;
        this.duration = duration;
        // check pct in background
        if (!DeviceInfo.ParamLogger.isZero(this.live)) {
            // Removing pending checks first keeps a single percent loop running, however often
            // progress arrives.
            handler.removeMessages(1);
            handler.sendEmptyMessage(1);
        }
        // resume heartbeat
        ticker.schedule(script.getSetting(DeviceInfo.ParamLogger.isZero(this.live) ? "LIVE_DURATION" : "VOD_DURATION"), script.getSetting("TIME_INTERVAL"));
    }

    public void onPlay(Map<String, Object> params) {
        ticker.start();
    }

    public void onPause(Map<String, Object> params) {
        ticker.pause();
    }

    public void onStop(Map<String, Object> params) {
        // stop pct check
        handler.removeMessages(1);
        // stop heartbeat
        ticker.stop();
    }

    public void onAction(String action, Map<String, Object> params) {
    }

    public void onError(String code, String message, Map<String, Object> params) {
        handler.removeMessages(1);
        ticker.stop();
    }

    /**
     * The player gave up on the media; the name is its error code.
     */
    public void onMediaFailure(String name, Map<String, Object> params) {
    }

    public void onSeek(long position, Map<String, Object> params) {
        milestones.onSeek(position);
    }

    public void onSeekEnd(long time, Map<String, Object> params) {
    }

    public void onBufferEnd(Map<String, Object> params) {
        // Milestones take the duration last reported by onProgress, or 0 before any progress.
        milestones.setDuration(duration);
    }

    public void onBitrateChange(int tbr, Map<String, Object> params) {
    }

    public void endMedia(Map<String, Object> params) {
        // stop pct check
        handler.removeMessages(1);
        // stop heartbeat
        ticker.stop();
    }

    public void onHeartbeat(Map<String, Object> params) {
        track(params);
    }

    public void onPercent(int checked, Map<String, Object> params) {
        track(params);
    }

    @Override
    public void onHeartbeat(int seconds) {
        // Heartbeats are dropped when no session is attached or the session is not active.
        if (session == null || !session.isActive()) {
            return;
        }
        Map<String, Object> params = session.createParams();
        params.put("_mediaAction", "HEARTBEAT");
        // Seconds are sent as a string, while the percent value below is sent as an integer.
        params.put("_heartbeatValue", String.valueOf(seconds));
        TrackingLog.d(tag, "trackVideoHB");
        onHeartbeat(params);
    }

    private void checkPercent() {
        if (!DeviceInfo.ParamLogger.isZero(live) && session != null) {
            // A result of -1 means no milestone was reached. The check runs only when a session is
            // attached and the live flag is not zero.
            int ret = milestones.check(mediaInfo.getPosition(), duration);
            if (ret != -1) {
                Map<String, Object> params = session.createParams();
                params.put("_mediaAction", "PCT");
                params.put("_pctValue", ret);
                TrackingLog.d(tag, "trackVideoPCT:" + ret);
                onPercent(ret, params);
            }
        }
    }
}
