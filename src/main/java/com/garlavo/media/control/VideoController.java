package com.garlavo.media.control;

import com.garlavo.media.core.DataType;

import java.util.List;
import java.util.Map;

/**
 * A video player as its plugins see it: the media it plays, its position and its quality data.
 */
public interface VideoController {

    /**
     * @return the media opened last, or null before any.
     */
    MediaRequest getMediaRequest();

    boolean isLive();

    /**
     * @return the duration in ms, or 0 or less when it is not known (a live stream).
     */
    long getDuration();

    /**
     * @return the playback position in ms.
     */
    long getCurrentPosition();

    boolean isFullScreen();

    /**
     * @return the last playback error, or null when the current media has none.
     */
    MediaError getLastError();

    /**
     * @return the stream's bitrate variants, or null when the player does not expose them.
     */
    List<DataType.IdBitrate> getBitrates();

    /**
     * @return the variant playing now, or null when the player does not expose it.
     */
    DataType.IdBitrate getCurrentBitrate();

    int getDropFrameCount();

    /**
     * @return the measured bandwidth in kbps, or 0 when not measured.
     */
    int getBandwidth();

    /**
     * @return the bytes loaded from each CDN, joined by "|"; empty when not measured.
     */
    String getMultiCDNBytesString();

    /**
     * @return codec names by track kind; empty when not known.
     */
    Map<String, String> getCodecInformation();

    /**
     * @return the player's settings, or null when it has none to configure.
     */
    MediaConfigurator getConfigurator();

    /**
     * Asked to play the current media again after an error.
     */
    interface OnRequestRestartListener {

        /**
         * @param seek the position to start at in ms, or null to start from the beginning.
         * @return true when the listener opens the media again itself.
         */
        boolean onRequestRestart(Long seek);
    }

    /**
     * Told when the player enters or leaves full screen.
     */
    interface OnFullScreenChangedListener {

        void onFullScreenChanged(boolean fullScreen);
    }
}
