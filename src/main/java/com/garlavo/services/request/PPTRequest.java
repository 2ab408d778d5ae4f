package com.garlavo.services.request;

import android.content.Context;

import com.garlavo.services.NLSRequest;
import com.garlavo.services.response.NLSPublishPointResponse;

import java.util.Locale;

/**
 * Asks for the publish point (stream address) of a game or video. Each choice is sent as its
 * constant's name in lower case.
 */
public class PPTRequest extends NLSRequest<NLSPublishPointResponse> {

    public PPTRequest(Context context, MediaType type, String id) {
        super("/service/publishpoint", NLSPublishPointResponse.class, false);
        setParam("id", id);
        setParam("type", name(type));
    }

    public void setType(RequestType type) {
        setParam("rt", name(type));
    }

    public void setStreamType(GameStreamType streamType) {
        setParam("gs", name(streamType));
    }

    public String getStreamType() {
        return getParam("gs");
    }

    public void setPlayMode(PlayMode playMode) {
        setParam("pm", name(playMode));
    }

    /**
     * Start of a DVR window, GMT epoch milliseconds.
     */
    public void setStartTime(String startTime) {
        setParam("st", startTime);
    }

    /**
     * Length of a DVR window in milliseconds.
     */
    public void setDuration(String duration) {
        setParam("dur", duration);
    }

    private static String name(Enum<?> value) {
        return value.name().toLowerCase(Locale.US);
    }

    public enum MediaType {
        GAME, VIDEO
    }

    public enum GameStreamType {
        BROADCAST
    }

    public enum PlayMode {
        LIVE, DVR_LIVE, ARCHIVE
    }

    public enum RequestType {
        CONTINUOUS_HIGHLIGHT
    }
}
