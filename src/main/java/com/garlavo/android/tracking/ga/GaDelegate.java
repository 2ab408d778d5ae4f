package com.garlavo.android.tracking.ga;

import com.garlavo.android.tracking.device.VideoTracker;

import java.util.Map;

/**
 * Video tracker that runs the base decoration first, then applies decorate() to the same map.
 */
class GaDelegate extends VideoTracker {

    GaDelegate(GaTracker tracker) {
        super(tracker);
    }

    @Override
    public void decorateEvent(String eventId, long duration, Map<String, Object> decor) {
        // Base entries are added first, so decorate(decor) runs on a map that already holds them.
        super.decorateEvent(eventId, duration, decor);
        decorate(decor);
    }

    @Override
    public void decorateParams(Map<String, Object> decor) {
        super.decorateParams(decor);
        decorate(decor);
    }
}
