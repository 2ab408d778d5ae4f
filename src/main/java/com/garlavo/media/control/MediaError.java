package com.garlavo.media.control;

/**
 * The last playback error of a player: the player's error code and a description.
 */
public class MediaError {

    public final int code;

    public final String message;

    public MediaError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
