/*
 * Base params for media tracking. The constructor sets the media type key, and the setters add
 * status, stream and ppt keys, each returning this so calls chain. The copy constructor takes
 * every key of another instance, and a null source gives an instance with no keys.
 */
package com.garlavo.android.tracking.core.model.media;

import com.garlavo.android.tracking.model.TrackingParams;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class MediaParams extends TrackingParams {

    public MediaParams(String mediaType) {
        setMediaType(mediaType);
    }

    public MediaParams(MediaParams params) {
        putAll(params);
    }

    public MediaParams setMediaType(String mediaType) {
        put("_mediaType", mediaType);
        return this;
    }

    public MediaParams setMediaStatus(String mediaStatus) {
        put("_mediaStatus", mediaStatus);
        return this;
    }

    public MediaParams setPpt(JSONObject ppt) {
        // A JSON object is stored as its string form, and null stores null.
        return setPpt(ppt != null ? ppt.toString() : null);
    }

    public MediaParams setPpt(String ppt) {
        put("ppt", ppt);
        return this;
    }

    public MediaParams setStreamUrl(String streamUrl) {
        put("_streamURL", streamUrl);
        return this;
    }

    public MediaParams setStreamType(String streamType) {
        put("streamType", streamType);
        return this;
    }

    /**
     * Each constant carries the number sent as game status. FINAL shares 3 with ARCHIVE, and
     * _FINAL shares 4 with PENDING, so either constant of a pair sends the same value.
     */
    public enum MediaStatus {

        UNAVAILABLE(-1),
        UPCOMING(0),
        LIVE(1),
        DVR(2),
        @Deprecated FINAL(3),
        ARCHIVE(3),
        @Deprecated _FINAL(4),
        PENDING(4);

        int value;

        MediaStatus(int value) {
            this.value = value;
        }
    }
}
