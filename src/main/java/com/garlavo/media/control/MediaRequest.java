package com.garlavo.media.control;

/**
 * What to play: the stream path, whether it is live, its media type and where to start.
 */
public class MediaRequest {

    private String path;
    private boolean live;
    private int mediaType;
    private long startPosition;

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * @return the address that is played, as set by {@link #setPath(String)}.
     */
    public String getUrl() {
        return path;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    /**
     * @param mediaType 2 for a live stream, 1 for an on-demand one (video, archive or DVR), 0 for
     *                  any other.
     */
    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * @return the position to start at, in ms; 0 starts from the beginning.
     */
    public long getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(long startPosition) {
        this.startPosition = startPosition;
    }
}
