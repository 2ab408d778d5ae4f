package com.garlavo.android.tracking.ga;

/**
 * Google Analytics settings: the tracking id, plus fixed choices. Screens are tracked by the app
 * itself, so automatic activity tracking stays off.
 */
class GaSettings {

    private String trackingId;

    void setTrackingId(String trackingId) {
        this.trackingId = trackingId;
    }

    String getTrackingId() {
        return trackingId;
    }

    /**
     * @return the dispatch period in seconds
     */
    long getUpdateInterval() {
        return 1800L;
    }

    boolean isExceptionReportingEnabled() {
        return false;
    }

    boolean isAdvertisingIdCollectionEnabled() {
        return false;
    }

    boolean isAutoActivityTrackingEnabled() {
        return false;
    }
}
