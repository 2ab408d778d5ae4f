/*
 * Routes QoS app, page and heartbeat events through the tracker script and posts its output to the
 * configured server. Each event is merged with custom, global and session fields, passed to
 * config.track under the object lock, checked by SessionUtils.ResultLogger and sent with
 * HttpSender. Page START events push a PageStack entry so a later STOP can carry the view
 * duration. Tracker start and stop replay page events, and QosTimer ticks send HEARTBEAT.
 */
package com.garlavo.android.tracking.qos;

import android.content.Context;
import android.text.TextUtils;

import com.garlavo.android.tracking.core.TrackingManager;
import com.garlavo.android.tracking.device.BaseTracker;
import com.garlavo.android.tracking.device.TrackingLog;
import com.garlavo.android.tracking.model.TrackingParams;
import com.garlavo.android.tracking.core.model.event.EventParams;
import com.garlavo.android.tracking.core.model.event.PageParams;

import java.util.Map;

public class QosTracker extends BaseTracker implements QosTimer.TickListener {

  private final QosConfig qosConfig;
  private final QosTimer timer;
  private final PageStack pageStack;

  private QosTracker(Builder builder) {
    super(builder.context, builder.configUrl);
    qosConfig = builder.config;

    // Dropping the stored id makes the first event of this process open a new session.
    SessionUtils.clearSession(context);

    timer = new QosTimer(this, qosConfig.getInterval());
    pageStack = new PageStack();

    String vStatus = SessionUtils.getVersionStatus(context);
    if (!TextUtils.isEmpty(vStatus)) {
      // Sent only on first launch or after a version upgrade. It runs last so timer and pageStack
      // already exist.
      track((TrackingParams) new EventParams("APP", null, vStatus));
    }
  }

  @Override
  public void start() {
    // This runs before the replay: a return within 30 minutes of stop clears the stop mark, so
    // these events keep the session id, while a longer gap leaves the mark for getSessionId to
    // rotate.
    SessionUtils.updateSessionReset(context, false);
    dispatchPageEvents(pageStack, "START");
    timer.start();
  }

  @Override
  public void stop() {
    // The mark is written first; the STOP events below are under 30 minutes from it and still
    // carry the current session id.
    SessionUtils.updateSessionReset(context, true);
    timer.pause();
    track((TrackingParams) new EventParams("APP", null, "STOP"));
    dispatchPageEvents(pageStack, "STOP");
  }

  @Override
  public void onTick(int count) {
    track((TrackingParams) new EventParams("APP", null, "HEARTBEAT"));
  }

  @Override
  public void track(TrackingParams params) {
    if (params != null) {
      // Replayed page events carry ignorePage and skip trackPage, so pageStack is not touched
      // twice.
      if (params.get("ignorePage") == null
          && params.valueEquals("_trackType", "PAGE")) {
        trackPage(params);
      } else {
        sendEvent(params);
      }
    }
  }

  @Override
  public String getTrackerId() {
    return "nl.lib.tracker.qos";
  }

  @Override
  public String getScriptPath() {
    return "js/qos.js";
  }

  @Override
  public void track(Map<String, String> params) {
    HttpSender.sendAsync(qosConfig.getServer(), params);
  }

  @Override
  public void trackMedia(Map<String, String> params) {
    HttpSender.sendAsync(qosConfig.getServer(), params);
  }

  @Override
  public com.garlavo.android.tracking.device.VideoTracker createVideoTracker() {
    return new com.garlavo.android.tracking.qos.VideoTracker(this);
  }

  QosConfig getQosConfig() {
    return qosConfig;
  }

  private TrackingParams enrichEvent(TrackingParams params) {
    TrackingParams p = new TrackingParams();
    // Later putAll calls win: event params beat global ones, which beat custom ones.
    // addCommonFields then overwrites _networkType and _sessionID and may rewrite userId.
    p.putAll(qosConfig.getCustomParams());
    p.putAll(TrackingManager.getInstance().getGlobalParams());
    p.putAll(params);

    SessionUtils.addCommonFields(context, p);

    return p;
  }

  private void sendEvent(TrackingParams params) {
    TrackingParams p = enrichEvent(params);
    Map<String, String> data = null;
    synchronized (this) {
      // While config is null, data stays null, logResult returns false and nothing is sent.
      if (config != null) {
        data = config.track(p.toMap());
      }
    }
    if (SessionUtils.ResultLogger.logResult(data, p.toMap())) {
      track(data);
    }
  }

  private void trackPage(TrackingParams params) {
    Object pageName = params.get("pageName");
    // Page events without a String pageName are dropped.
    if (pageName != null && pageName instanceof String) {
      String name = (String) pageName;
      if (params.valueEquals("_trackAction", "START")) {
        pageStack.add(new PageStack.PageEntry(name, params.getString("_trackCategory")));
        sendEvent(params);
      } else if (params.valueEquals("_trackAction", "STOP")) {
        // A STOP is sent only for a stacked page that is not yet stopped; the entry stays on the
        // stack.
        PageStack.PageEntry entry = pageStack.find(name);
        if (entry != null) {
          if (!entry.isStopped()) {
            params.put("_pageViewDuration", entry.getDuration());
            sendEvent(params);
          }
        }
      } else {
        sendEvent(params);
      }
    }
  }

  // Re-sends START for paused pages on start, and STOP for open pages (newest first) on stop.
  private void dispatchPageEvents(PageStack stack, String action) {
    if ("START".equals(action)) {
      // Oldest first; only pages flagged by an earlier stop are restarted.
      for (int i = 0; i < stack.size(); i++) {
        PageStack.PageEntry entry = stack.get(i);
        if (entry.isStopped()) {
          entry.setStopped(false);
          PageParams p = new PageParams(entry.category, "START");
          p.setPageName(entry.pageName);
          p.put("ignorePage", true);
          track((TrackingParams) p);
        }
      }
    } else if ("STOP".equals(action)) {
      // Newest first; the stopped flag keeps a second stop from resending.
      for (int i = stack.size() - 1; i >= 0; i--) {
        PageStack.PageEntry entry = stack.get(i);
        if (!entry.isStopped()) {
          entry.setStopped(true);
          PageParams p = new PageParams(entry.category, "STOP");
          p.setPageName(entry.pageName);
          p.put("_pageViewDuration", entry.getDuration());
          p.put("ignorePage", true);
          track((TrackingParams) p);
        }
      }
    }
  }

  public static class Builder extends BaseTracker.TrackerConfig {

    private QosConfig config = new QosConfig();

    public Builder(Context context) {
      this(context, null);
    }

    public Builder(Context context, String configUrl) {
      super(context, configUrl);
    }

    public Builder setInterval(final long interval) {
      config.setInterval(interval);
      return this;
    }

    public Builder setAppId(String appId) {
      config.setAppId(appId);
      return this;
    }

    public Builder setServer(final String server) {
      config.setServer(server);
      return this;
    }

    public Builder setAppKey(String tag) {
      config.setAppKey(tag);
      return this;
    }

    public QosTracker build() {
      // Both checks only log. An empty server makes HttpSender skip every send, and an interval of
      // 0 or less keeps the timer from ticking.
      if (TextUtils.isEmpty(config.getServer())) {
        TrackingLog.e("QoS", "qos server is NULL!");
      }

      if (config.getInterval() <= 0) {
        TrackingLog.e("QoS", "qos track interval is 0!");
      }

      return new QosTracker(this);
    }
  }
}
