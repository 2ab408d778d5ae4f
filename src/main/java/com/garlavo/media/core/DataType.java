package com.garlavo.media.core;

/**
 * Data types shared by the players and their plugins.
 */
public final class DataType {

    private DataType() {
    }

    /**
     * One bitrate variant of a stream: its id within the stream and its bitrate in bits per second.
     */
    public static class IdBitrate {

        public int id;

        public int bitrate;
    }
}
