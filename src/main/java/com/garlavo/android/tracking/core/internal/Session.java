/*
 * Keeps one playback's state between the player callbacks and the params builder. start resets the
 * counters and the error for a new playback. Each player event sets the action, and play, stop and
 * endMedia also close an open buffering. createParams reads all of it, so the reported buffer time
 * grows between calls even without events.
 */
package com.garlavo.android.tracking.core.internal;

import android.content.Context;
import android.os.SystemClock;

import com.garlavo.android.tracking.core.MediaInfo;
import com.garlavo.android.tracking.core.model.media.MediaParams;
import com.garlavo.android.tracking.device.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The state of the one playback that every media tracker shares: its params, the player's QoS
 * data, the last player action and the time spent buffering.
 */
public class Session {

    private final Context context;
    private MediaParams media;
    private MediaInfo info;
    private boolean active;
    private String action;
    private long position;
    private long duration;
    private int bufferCount;
    private long bufferTime;
    /**
     * Uptime when the current buffering began, -1 when not buffering.
     */
    private long bufferStart = -1;
    private long bufferPosition;
    private String errorCode;
    private String errorMessage;

    public Session(Context context) {
        this.context = context;
    }

    public void start(MediaParams media, MediaInfo info) {
        this.media = media;
        this.info = info;
        active = true;
        action = "START";
        position = 0;
        duration = 0;
        bufferCount = 0;
        bufferTime = 0;
        bufferStart = -1;
        errorCode = null;
        errorMessage = null;
    }

    /**
     * A buffering ends once the position moves on from where it began.
     *
     * @param live "0" for live, "1" otherwise
     */
    public void onProgress(int progress, String live, long duration) {
        // For example, if buffering began at position 5000, progress 5000 keeps it open, while
        // 5200 ends it and adds its elapsed uptime to bufferTime.
        if (bufferStart >= 0 && progress != bufferPosition) {
            endBuffer();
        }
        this.position = progress;
        this.duration = duration;
    }

    public void onPlay() {
        endBuffer();
        action = "PLAY";
    }

    public void onPause() {
        action = "PAUSE";
    }

    public void onStop() {
        endBuffer();
        action = "STOP";
    }

    public void onBuffer() {
        // Repeated buffer events while one is open count once and keep the first start time.
        if (bufferStart < 0) {
            bufferStart = SystemClock.uptimeMillis();
            bufferPosition = position;
            bufferCount++;
        }
        action = "BUFFER";
    }

    public void onSeekEnd(long time) {
        action = "SEEK";
    }

    /**
     * The error stays in every later params map until start clears it.
     */
    public void onError(String code, String message) {
        errorCode = code;
        errorMessage = message;
        action = "ERROR";
    }

    public void endMedia() {
        endBuffer();
        // Unlike onStop, this also ends the session: isActive stays false until the next start.
        active = false;
        action = "STOP";
    }

    public boolean isActive() {
        return active;
    }

    /**
     * A fresh map on each call: the media params, then the session's own values.
     */
    public Map<String, Object> createParams() {
        // The session's values are put after the media params, so they win on any shared key.
        Map<String, Object> params = media != null ? media.toMap() : new HashMap<String, Object>();
        params.put("_mediaAction", action);
        params.put("_networkType", DeviceInfo.getNetworkType(context));
        params.put("_position", position);
        params.put("_duration", duration);
        params.put("_bufferCount", bufferCount);
        // Includes the open buffering's time so far: bufferTime 1200 plus a buffering begun 300 ms
        // ago reports 1500.
        params.put("_bufferTime", bufferTime + (bufferStart >= 0 ? SystemClock.uptimeMillis() - bufferStart : 0));
        if (info != null) {
            params.put("_screenMode", info.getScreenMode());
            params.put("_bitrate", info.getBitrate());
        }
        if (errorCode != null) {
            params.put("errorCode", errorCode);
            params.put("errorMessage", errorMessage);
        }
        return params;
    }

    /**
     * Folds an open buffering into bufferTime and marks none open; it does nothing when not
     * buffering, so callers can invoke it unconditionally.
     */
    private void endBuffer() {
        if (bufferStart >= 0) {
            bufferTime += SystemClock.uptimeMillis() - bufferStart;
            bufferStart = -1;
        }
    }
}
