package com.garlavo.android.tracking.core;

import java.util.Map;

/**
 * Live view of the player's QoS data, read whenever media params are built.
 */
public interface MediaInfo {

    /**
     * @return the playback position in ms.
     */
    long getPosition();

    /**
     * @return "fullscreen" or "normal".
     */
    String getScreenMode();

    /**
     * @return "1" when a bitrate was configured, "0" otherwise.
     */
    String getBitrateConfigured();

    /**
     * @return the bitrate in kbps.
     */
    int getBitrate();

    int getDropFrames();

    int getBandwidth();

    String getCdnBytes();

    Map<String, String> getCodecInfo();
}
