/*
 * Fans one player's media events out to every registered VideoTracker while keeping a shared
 * Session current. Most events first update the session, then take one read-only snapshot of the
 * session's params and give each tracker its own mutable copy, so trackers cannot change each
 * other's input. startMedia has to come first: it copies the media params, merges in the global
 * params collected from trackers and starts the session. endMedia does nothing until media has
 * started, and it clears the media afterwards.
 */
package com.garlavo.android.tracking.device;

import android.content.Context;

import com.garlavo.android.tracking.core.MediaInfo;
import com.garlavo.android.tracking.core.TrackingApi;
import com.garlavo.android.tracking.core.internal.Session;
import com.garlavo.android.tracking.model.TrackingParams;
import com.garlavo.android.tracking.core.model.media.MediaParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TrackerManager implements TrackingApi {

    private ArrayList<VideoTracker> trackers = new ArrayList<>();
    private Map<String, Object> globalParams = new HashMap<>();

    private Session session;
    private MediaParams media;
    private TrackingParams player;

    public TrackerManager(Context context) {
        session = new Session(context);
    }

    public void addTracker(VideoTracker tracker) {
        // A tracker may return params to add to every media, and later trackers overwrite earlier
        // ones on equal keys. Params from trackers added after startMedia apply only from the next
        // media.
        Map<String, Object> params = tracker.attachSession(session);
        if (params != null && !params.isEmpty()) {
            globalParams.putAll(params);
        }
        trackers.add(tracker);
    }

    public void startMedia(MediaParams media, MediaInfo mediaInfo) {
        // Copying keeps later changes to the caller's object out of this session. The global
        // params are merged after the copy, so they win over media keys with the same name.
        this.media = new MediaParams(media);
        this.media.putAll(globalParams);

        // The session starts before the snapshot is taken, so the trackers see the new media's
        // params.
        session.start(this.media, mediaInfo);

        Map<String, Object> params = snapshotParams();
        for (VideoTracker tracker : trackers) {
            tracker.startMedia(this.media, mediaInfo, new HashMap<>(params));
        }
    }

    public void onProgress(int progress, String live, long duration) {
        session.onProgress(progress, live, duration);

        Map<String, Object> params = snapshotParams();
        for (VideoTracker tracker : trackers) {
            tracker.onProgress(live, duration, new HashMap<>(params));
        }
    }

    public void onPlay() {
        session.onPlay();

        Map<String, Object> params = snapshotParams();
        for (VideoTracker tracker : trackers) {
            tracker.onPlay(new HashMap<>(params));
        }
    }

    public void onPause() {
        session.onPause();

        Map<String, Object> params = snapshotParams();
        for (VideoTracker tracker : trackers) {
            tracker.onPause(new HashMap<>(params));
        }
    }

    public void onStop() {
        session.onStop();

        Map<String, Object> params = snapshotParams();
        for (VideoTracker tracker : trackers) {
            tracker.onStop(new HashMap<>(params));
        }
    }

    /**
     * Buffering only updates the session; trackers get no callback for it.
     */
    public void onBuffer() {
        session.onBuffer();
    }

    public void endMedia() {
        // Without a started media there is nothing to end, so an early or repeated call does
        // nothing.
        if (media == null) {
            return;
        }

        session.endMedia();

        Map<String, Object> params = snapshotParams();
        for (VideoTracker tracker : trackers) {
            tracker.endMedia(new HashMap<>(params));
        }

        media = null;
        player = null;
    }

    /**
     * Seeking is not passed to the session, unlike seek end.
     */
    public void onSeek(long position) {
        Map<String, Object> params = snapshotParams();
        for (VideoTracker tracker : trackers) {
            tracker.onSeek(position, new HashMap<>(params));
        }
    }

    public void onSeekEnd(long duration) {
        session.onSeekEnd(duration);

        Map<String, Object> params = snapshotParams();
        for (VideoTracker tracker : trackers) {
            tracker.onSeekEnd(duration, new HashMap<>(params));
        }
    }

    public void onError(String errorCode, String message) {
        session.onError(errorCode, message);

        Map<String, Object> params = snapshotParams();
        for (VideoTracker tracker : trackers) {
            tracker.onError(errorCode, message, new HashMap<>(params));
        }
    }

    public void onMediaFailure(String name) {
        Map<String, Object> params = snapshotParams();
        for (VideoTracker tracker : trackers) {
            tracker.onMediaFailure(name, new HashMap<>(params));
        }
    }

    public void onAction(String action) {
        Map<String, Object> params = snapshotParams();
        for (VideoTracker tracker : trackers) {
            tracker.onAction(action, new HashMap<>(params));
        }
    }

    public void onBufferEnd() {
        Map<String, Object> params = snapshotParams();
        for (VideoTracker tracker : trackers) {
            tracker.onBufferEnd(new HashMap<>(params));
        }
    }

    public void onBitrateChange(int tbr) {
        Map<String, Object> params = snapshotParams();
        for (VideoTracker tracker : trackers) {
            tracker.onBitrateChange(tbr, new HashMap<>(params));
        }
    }

    private Map<String, Object> snapshotParams() {
        // With no trackers, the session is not asked for params and an empty map is returned. The
        // unmodifiable wrapper keeps the shared snapshot read-only, while each tracker receives
        // its own copy.
        return session == null || trackers.isEmpty() ? Collections.<String, Object>emptyMap() : Collections.unmodifiableMap(session.createParams());
    }
}
