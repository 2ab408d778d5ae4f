package com.garlavo.android.tracking.qos;

import android.content.Context;

import com.garlavo.android.tracking.core.MediaInfo;
import com.garlavo.android.tracking.core.TrackingManager;
import com.garlavo.android.tracking.core.common.MediaSource;
import com.garlavo.android.tracking.core.internal.Session;
import com.garlavo.android.tracking.model.TrackingParams;
import com.garlavo.android.tracking.core.model.media.MediaParams;

import java.util.HashMap;
import java.util.Map;

/**
 * QoS media tracker. Video start and metadata events go through tracker.track; media events
 * go through tracker.trackMedia with a running _msgID.
 */
class VideoTracker extends com.garlavo.android.tracking.device.VideoTracker {

  private final Context context;
  private Map<String, Object> metadata;

  private boolean errorHandled = false;

  private int messageId;
  private boolean started = false;

  VideoTracker(QosTracker tracker) {
    super(tracker);

    context = tracker.getContext();
    // The same custom params map from the tracker's config is returned as metadata for every
    // session.
    metadata = tracker.getQosConfig().getCustomParams();
  }

  @Override
  public Map<String, Object> attachSession(Session session) {
    super.attachSession(session);
    return metadata;
  }

  @Override
  public void onPlay(Map<String, Object> data) {
    super.onPlay(data);
    // errorHandled gates buffer-end heartbeats and error events: only the first of them after a
    // start or a play is sent.
    errorHandled = false;
  }

  @Override
  public void startMedia(MediaParams media, MediaInfo info, Map<String, Object> data) {
    super.startMedia(media, info, data);

    errorHandled = false;

    // track writes _sessionID and _msgID into its map; these copies keep the caller's data
    // unchanged.
    HashMap<String, Object> mediaStart = new HashMap<>(data);
    HashMap<String, Object> start = new HashMap<>(data);
    // Sent in this order: START, then METADATA, then the media event itself.
    sendStartEvent(start);
    sendMetadataEvent(start);
    track(mediaStart);
    // Set only after the start events, so errors before this point get the lower default severity.
    started = true;
  }

  @Override
  public void onBufferEnd(Map<String, Object> data) {
    super.onBufferEnd(data);

    if (!errorHandled) {
      errorHandled = true;

      HashMap<String, Object> heartbeat = new HashMap<>(data);
      track(heartbeat);
    }
  }

  @Override
  public void onError(String code, String message, Map<String, Object> data) {
    super.onError(code, message, data);
    if (!errorHandled) {
      errorHandled = true;

      String errorCode = String.valueOf(data.get("errorCode"));
      // Errors after playback has started default to a higher severity.
      int severity = TrackingManager.getInstance().getErrorSeverity(errorCode, started ? 2 : 1);

      data.put("errorSeverity", String.valueOf(severity));
      if (TrackingManager.getInstance().isSeverityTracked(severity)) {
        track(data);
      }
    }
  }

  @Override
  public void onMediaFailure(String name, Map<String, Object> data) {
    super.onMediaFailure(name, data);

    // A failure is always reported as an ERROR action with default severity 3 and is not gated by
    // errorHandled.
    data.put("_mediaAction", "ERROR");
    data.putAll(MediaSource.errorParams(name));

    String code = String.valueOf(data.get("errorCode"));
    int severity = TrackingManager.getInstance().getErrorSeverity(code, 3);

    data.put("errorSeverity", String.valueOf(severity));
    if (TrackingManager.getInstance().isSeverityTracked(severity)) {
      track(data);
    }
  }

  @Override
  public void endMedia(Map<String, Object> data) {
    super.endMedia(data);

    // A stop is sent only after a start, and only when no buffer-end or error event has been sent
    // since the last start or play.
    if (!errorHandled && started) {
      track(data);
    }
  }

  private void sendStartEvent(HashMap<String, Object> data) {
    Map<String, String> result = null;
    if (isValid(data)) {
      TrackingParams p = new TrackingParams();
      p.putAll(data);
      p.put("_sessionID", SessionUtils.getSessionId(context, false));
      p.put("_trackType", "VIDEO");
      p.put("_trackCategory", null);
      p.put("_trackAction", "START");
      p.put("_mediaAction", null);

      synchronized (this) {
        if (script != null) {
          result = script.track(p.toMap());
        }
      }
      if (SessionUtils.ResultLogger.logResult(result, p.toMap())) {
        tracker.track(result);
      }
    }
  }

  private void sendMetadataEvent(HashMap<String, Object> data) {
    Map<String, String> result = null;
    if (isValid(data)) {
      TrackingParams p = new TrackingParams();
      p.putAll(data);
      p.put("_sessionID", SessionUtils.getSessionId(context, false));
      p.put("_trackType", "VIDEO");
      p.put("_trackCategory",
          "METADATA");
      p.put("_trackAction", null);
      p.put("_mediaAction", null);

      synchronized (this) {
        if (script != null) {
          result = script.track(p.toMap());
        }
      }
      if (SessionUtils.ResultLogger.logResult(result, p.toMap())) {
        tracker.track(result);
      }
    }
  }

  @Override
  protected void track(Map<String, Object> data) {
    if (isValid(data)) {
      data.put("_sessionID", SessionUtils.getSessionId(context, false));
      // The id is the counter plus one, and the first sent event gets 1. The counter only moves
      // when shouldTrack passes, so a rejected event's id is reused by the next one. Start and
      // metadata events take no id.
      data.put("_msgID", String.valueOf(messageId + 1));

      Map<String, String> result = this.script.trackMedia(data);

      if (shouldTrack(result, data)) {
        messageId += 1;
        tracker.trackMedia(result);
      }
    }
  }
}
