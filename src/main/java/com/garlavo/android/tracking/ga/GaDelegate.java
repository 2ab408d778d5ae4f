package com.garlavo.android.tracking.ga;

import com.garlavo.android.tracking.core.MediaInfo;
import com.garlavo.android.tracking.core.model.media.MediaParams;
import com.garlavo.android.tracking.device.VideoTracker;

import java.util.Map;

/**
 * Video tracker that runs the base hook first, then tracks the same map as a GA event.
 */
class GaDelegate extends VideoTracker {

    GaDelegate(GaTracker tracker) {
        super(tracker);
    }

    @Override
    public void startMedia(MediaParams media, MediaInfo info, Map<String, Object> decor) {
        // The base start runs first, so track(decor) runs once the media is set up.
        super.startMedia(media, info, decor);
        track(decor);
    }

    @Override
    public void endMedia(Map<String, Object> decor) {
        super.endMedia(decor);
        track(decor);
    }
}
