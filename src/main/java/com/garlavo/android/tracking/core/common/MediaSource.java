package com.garlavo.android.tracking.core.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Params that describe what happened to a media source.
 */
public class MediaSource {

    /**
     * @return the params of a playback failure, whose name is the player's error code
     */
    public static Map<String, Object> errorParams(String name) {
        Map<String, Object> params = new HashMap<>();
        params.put("errorCode", name);
        return params;
    }
}
