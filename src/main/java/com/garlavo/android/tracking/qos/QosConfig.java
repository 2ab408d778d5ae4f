package com.garlavo.android.tracking.qos;

import java.util.HashMap;
import java.util.Map;

/**
 * QoS settings. The app id and key are kept in the custom params, which are merged first into
 * every event and given as metadata to the media tracker.
 */
class QosConfig {

    private final Map<String, Object> customParams = new HashMap<>();
    private long interval;
    private String server;

    /**
     * @param interval the heartbeat period, in seconds up to 1000, in ms above
     */
    void setInterval(long interval) {
        this.interval = interval;
    }

    long getInterval() {
        return interval;
    }

    void setAppId(String appId) {
        customParams.put("_appId", appId);
    }

    /**
     * @param server the address every hit is posted to
     */
    void setServer(String server) {
        this.server = server;
    }

    String getServer() {
        return server;
    }

    void setAppKey(String appKey) {
        customParams.put("_appKey", appKey);
    }

    Map<String, Object> getCustomParams() {
        return customParams;
    }
}
