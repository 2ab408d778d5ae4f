/*
 * Typed builder over TrackingParams for event calls: each constructor writes the track type,
 * category and action keys. The one- and no-argument forms default the type to "EVENT" and leave
 * category and action null.
 */
package com.garlavo.android.tracking.core.model.event;

import com.garlavo.android.tracking.model.TrackingParams;

public class EventParams extends TrackingParams {

    public EventParams() {
        this(null, null);
    }

    public EventParams(String category, String action) {
        // Subclasses pass their own type through the three-argument form, as PageParams passes
        // "PAGE".
        this("EVENT", category, action);
    }

    public EventParams(String type, String category, String action) {
        setTrackType(type);
        setTrackCategory(category);
        setTrackAction(action);
    }

    public EventParams setTrackType(String type) {
        put("_trackType", type);
        return this;
    }

    public EventParams setTrackCategory(String category) {
        put("_trackCategory", category);
        return this;
    }

    public EventParams setTrackAction(String action) {
        put("_trackAction", action);
        return this;
    }
}
