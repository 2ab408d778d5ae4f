/*
 * Stand-in for Google Analytics' Tracker (com.google.android.gms.analytics), which no public registry
 * serves. A hit is recorded in memory with the tracker's own parameters, not sent.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final Map<String, String> params = new HashMap<>();
    private final List<Map<String, String>> hits = new ArrayList<>();
    private final Logger logger;

    Tracker(String trackingId, Logger logger) {
        this.logger = logger;
        params.put("&tid", trackingId);
    }

    public void enableExceptionReporting(boolean enable) {
        params.put("exceptionReporting", Boolean.toString(enable));
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        params.put("&ate", enable ? "1" : "0");
    }

    public void enableAutoActivityTracking(boolean enable) {
        params.put("autoActivityTracking", Boolean.toString(enable));
    }

    public void setScreenName(String screenName) {
        params.put("&cd", screenName);
    }

    /**
     * Records the hit merged over the tracker's parameters.
     */
    public synchronized void send(Map<String, String> hit) {
        Map<String, String> recorded = new HashMap<>(params);
        recorded.putAll(hit);
        hits.add(recorded);
        logger.log(Logger.LogLevel.VERBOSE, "hit " + recorded);
    }

    /**
     * The hits recorded so far, oldest first.
     */
    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<>(hits);
    }
}
