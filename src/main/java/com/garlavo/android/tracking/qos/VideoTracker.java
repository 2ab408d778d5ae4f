package com.garlavo.android.tracking.qos;

import android.content.Context;

import com.garlavo.android.tracking.core.MediaEvent;
import com.garlavo.android.tracking.core.TrackingManager;
import com.garlavo.android.tracking.core.common.MediaSource;
import com.garlavo.android.tracking.model.TrackingParams;
import com.garlavo.android.tracking.core.model.media.MediaParams;

import java.util.HashMap;
import java.util.Map;

/**
 * QoS media tracker. Video start and metadata events go through tracker.sendParams; media events
 * go through tracker.postParams with a running _msgID.
 */
class VideoTracker extends com.garlavo.android.tracking.core.device.VideoTracker {

  private final Context context;
  private Map<String, Object> metadata;

  private boolean errorHandled = false;

  private int messageId;
  private boolean started = false;

  VideoTracker(QosTracker tracker) {
    super(tracker);

    context = tracker.getContext();
    // The same custom params map from the tracker's config is returned as metadata for every
    // source.
    metadata = tracker.getConfig2().getCustomParams();
  }

  @Override
  public Map<String, Object> getMetadata(MediaSource source) {
    super.getMetadata(source);
    return metadata;
  }

  @Override
  public void onMediaState(MediaParams media, MediaEvent event, Map<String, Object> data) {
    super.onMediaState(media, event, data);
    // errorHandled gates progress and error events: only the first of them after a start or state
    // change is sent.
    errorHandled = false;
  }

  @Override
  public void onMediaStart(String mediaId, long time, Map<String, Object> data) {
    super.onMediaStart(mediaId, time, data);

    errorHandled = false;

    // sendEvent writes _sessionID and _msgID into its map; these copies keep the caller's data
    // unchanged.
    HashMap<String, Object> metadata = new HashMap<>(data);
    HashMap<String, Object> start = new HashMap<>(data);
    // Sent in this order: START, then METADATA, then the media event itself.
    sendStartEvent(start);
    sendMetadataEvent(start);
    sendEvent(metadata);
    // Set only after the start events, so errors before this point get the lower default severity.
    started = true;
  }

  @Override
  public void onMediaProgress(Map<String, Object> data) {
    super.onMediaProgress(data);

    if (!errorHandled) {
      errorHandled = true;

      HashMap<String, Object> heartbeat = new HashMap<>(data);
      sendEvent(heartbeat);
    }
  }

  @Override
  public void onMediaError(String name, String type, Map<String, Object> data) {
    super.onMediaError(name, type, data);
    if (!errorHandled) {
      errorHandled = true;

      String code = String.valueOf(data.get("errorCode"));
      // Errors after playback has started default to a higher severity.
      int severity = TrackingManager.getInstance().getErrorSeverity(code, started ? 2 : 1);

      data.put("errorSeverity", String.valueOf(severity));
      if (TrackingManager.getInstance().isSeverityTracked(severity)) {
        sendEvent(data);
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
      sendEvent(data);
    }
  }

  @Override
  public void onMediaStop(Map<String, Object> data) {
    super.onMediaStop(data);

    // A stop is sent only after a start, and only when no progress or error event has been sent
    // since the last start or state change.
    if (!errorHandled && started) {
      sendEvent(data);
    }
  }

  private void sendStartEvent(HashMap<String, Object> data) {
    Map<String, String> result = null;
    if (isTrackable(data)) {
      TrackingParams p = new TrackingParams();
      p.putAll(data);
      p.put("_sessionID", SessionUtils.getSessionId(context, false));
      p.put("_trackType", "VIDEO");
      p.put("_trackCategory", null);
      p.put("_trackAction", "START");
      p.put("_mediaAction", null);

      synchronized (this) {
        if (config != null) {
          result = config.convert(p.toMap());
        }
      }
      if (SessionUtils.ResultLogger.logResult(result, p.toMap())) {
        tracker.sendParams(result);
      }
    }
  }

  private void sendMetadataEvent(HashMap<String, Object> data) {
    Map<String, String> result = null;
    if (isTrackable(data)) {
      TrackingParams p = new TrackingParams();
      p.putAll(data);
      p.put("_sessionID", SessionUtils.getSessionId(context, false));
      p.put("_trackType", "VIDEO");
      p.put("_trackCategory",
          "METADATA");
      p.put("_trackAction", null);
      p.put("_mediaAction", null);

      synchronized (this) {
        if (config != null) {
          result = config.convert(p.toMap());
        }
      }
      if (SessionUtils.ResultLogger.logResult(result, p.toMap())) {
        tracker.sendParams(result);
      }
    }
  }

  @Override
  protected void sendEvent(Map<String, Object> data) {
    if (isTrackable(data)) {
      data.put("_sessionID", SessionUtils.getSessionId(context, false));
      // The id is the counter plus one, and the first sent event gets 1. The counter only moves
      // when checkResult passes, so a rejected event's id is reused by the next one. Start and
      // metadata events take no id.
      data.put("_msgID", String.valueOf(messageId + 1));

      Map<String, String> result = this.config.convertMedia(data);
      if (this.extraParams != null) {
        result.putAll(extraParams.getParams());
      }

      if (checkResult(result, data)) {
        messageId += 1;
        tracker.postParams(result);
      }
    }
  }
}
