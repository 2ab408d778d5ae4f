package com.garlavo.media.control;

/**
 * Player settings that a plugin may read, for players that can be configured.
 */
public interface MediaConfigurator {

    /**
     * @return the bitrate the player starts with, in kbps, or 0 when none is configured.
     */
    int getInitialBitrate();
}
