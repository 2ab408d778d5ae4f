/*
 * Connects a video player's callbacks to the TrackerManager. createListener builds a listener that
 * writes the player's stream URL into the shared MediaParams. On open, the listener calls
 * startMedia with a PlayerInfo view of the player, and until close it forwards player callbacks
 * only while it is active. releaseListener closes the media through onClose and drops the manager,
 * so a released listener sends nothing further. PlayerInfo answers the manager's questions about
 * position, screen mode, bitrate, dropped frames, bandwidth, CDN bytes and codecs by reading the
 * player each time it is asked.
 */
package com.garlavo.android.tracking.device;

import com.garlavo.android.tracking.core.MediaInfo;
import com.garlavo.android.tracking.core.TrackingManager;
import com.garlavo.android.tracking.core.model.media.MediaParams;
import com.garlavo.media.control.MediaConfigurator;
import com.garlavo.media.control.MediaError;
import com.garlavo.media.control.MediaPlugin;
import com.garlavo.media.control.VideoController;
import com.garlavo.media.core.DataType;

import java.util.List;
import java.util.Map;

public class PlayerTracker implements MediaPlugin {

    /**
     * Shared by every listener this plugin creates, and each new listener overwrites its stream
     * URL.
     */
    private MediaParams params;
    private PlayerEventListener listener;

    public PlayerTracker(MediaParams params) {
        this.params = params;
    }

    @Override
    public MediaPlugin.Listener createListener(VideoController player) {
        // Only the latest listener is kept; releaseListener releases the listener it is given.
        return listener = new PlayerEventListener(player);
    }

    @Override
    public void releaseListener(MediaPlugin.Listener listener) {
        // The cast requires a listener created by this plugin. The field is cleared even when the
        // given listener is not the latest one.
        if (listener != null) {
            ((PlayerEventListener) listener).release();
        }
        this.listener = null;
    }

    private class PlayerEventListener extends MediaPlugin.SimpleListener {

        private boolean active = false;
        private TrackerManager manager;
        private PlayerInfo info;

        PlayerEventListener(VideoController player) {
            super(player);
            active = false;
            // The manager from TrackingManager must be a TrackerManager, or this cast fails when
            // the listener is built.
            manager = (TrackerManager) TrackingManager.getInstance().getTrackerManager();
            info = new PlayerInfo(controller);
            if (params != null) {
                params.setStreamUrl(controller.getMediaRequest().getUrl());
            }
        }

        void release() {
            // Ends the media first if it is still active, so releasing a playing listener sends
            // endMedia once.
            onClose(false);
            manager = null;
            info = null;
        }

        @Override
        public void onOpen() {
            // A null params reaches TrackerManager, whose copy constructor ignores it and starts
            // with an empty media map. active is set only after startMedia returns, so an
            // exception there leaves the listener inactive.
            manager.startMedia(params, info);
            active = true;
        }

        @Override
        public void onProgress(long position) {
            if (active) {
                // The live flag is "0" for live streams and "1" otherwise, and position is
                // narrowed to int.
                manager.onProgress((int) position, controller.isLive() ? "0" : "1", controller.getDuration());
            }
        }

        @Override
        public void onPlay(boolean seek) {
            if (active) {
                manager.onPlay();
            }
        }

        @Override
        public void onPause(boolean seek) {
            if (active) {
                manager.onPause();
            }
        }

        @Override
        public void onStop() {
            if (active) {
                manager.onStop();
            }
        }

        @Override
        public void onError(boolean synced) {
            // Errors are reported only when synced is true. The code and message fall back to null
            // when the player has no last error.
            if (active && synced) {
                MediaError error = controller.getLastError();
                manager.onError(error != null ? String.valueOf(error.code) : null, error != null ? error.message : null);
            }
        }

        @Override
        public void onFailure() {
            if (active) {
                MediaError error = controller.getLastError();
                // Only the error code is passed, as a string, or null when there is no last error.
                manager.onMediaFailure(error != null ? String.valueOf(error.code) : null);
            }
        }

        @Override
        public void onAction(String action) {
            if (active) {
                manager.onAction(action);
            }
        }

        @Override
        public void onBuffer(boolean synced) {
            if (active) {
                manager.onBuffer();
            }
        }

        @Override
        public void onClose(boolean synced) {
            if (active) {
                // Clearing active turns every later callback, including a second close, into a
                // no-op until onOpen runs again.
                manager.endMedia();
                active = false;
            }
        }

        @Override
        public void onSeek(long position) {
            if (active) {
                manager.onSeek(position);
            }
        }

        @Override
        public void onBufferEnd() {
            if (active) {
                manager.onBufferEnd();
            }
        }

        @Override
        public void onBitrateChange(int bitrateID) {
            if (active) {
                // Looks up the reported id in the player's list and sends the first match in
                // thousands, so a bitrate of 2500000 is sent as 2500. An unknown id or a missing
                // list sends nothing.
                List<DataType.IdBitrate> bitrates = controller.getBitrates();
                if (bitrates != null) {
                    for (DataType.IdBitrate bitrate : bitrates) {
                        if (bitrate.id == bitrateID) {
                            manager.onBitrateChange(bitrate.bitrate / 1000);
                            break;
                        }
                    }
                }
            }
        }

        @Override
        public void onSeekEnd(long duration) {
            if (active) {
                manager.onSeekEnd(duration);
            }
        }

        @Override
        public void onBitrateUpdate(DataType.IdBitrate idBitrate) {
            if (active) {
                // This changes only whether a configured bitrate is reported, not the stored
                // configured value.
                if (info != null) {
                    info.updateBitrate(idBitrate);
                }
            }
        }
    }

    private class PlayerInfo implements MediaInfo {

        /**
         * The initial bitrate from the player's configurator, or 0 when there is no player or
         * configurator; getBitrate also falls back to it.
         */
        private int configuredBitrate;
        private boolean hasConfiguredBitrate;
        private VideoController player;

        PlayerInfo(VideoController player) {
            this.player = player;
            configuredBitrate = readConfiguredBitrate(player);
            // Only a positive initial bitrate counts as configured.
            hasConfiguredBitrate = configuredBitrate > 0;
        }

        @Override
        public long getPosition() {
            return player.getCurrentPosition();
        }

        @Override
        public String getScreenMode() {
            return player.isFullScreen() ? "fullscreen" : "normal";
        }

        @Override
        public String getBitrateConfigured() {
            return hasConfiguredBitrate ? "1" : "0";
        }

        @Override
        public int getBitrate() {
            return resolveBitrate(player, configuredBitrate);
        }

        @Override
        public int getDropFrames() {
            return player.getDropFrameCount();
        }

        @Override
        public int getBandwidth() {
            return player.getBandwidth();
        }

        @Override
        public String getCdnBytes() {
            return player.getMultiCDNBytesString();
        }

        @Override
        public Map<String, String> getCodecInfo() {
            return player.getCodecInformation();
        }

        void updateBitrate(DataType.IdBitrate bitrate) {
            // A later update turns the flag on for a positive bitrate, and off for null or zero.
            hasConfiguredBitrate = bitrate != null && bitrate.bitrate > 0;
        }

        private int readConfiguredBitrate(VideoController player) {
            if (player != null) {
                MediaConfigurator config = player.getConfigurator();
                if (config != null) {
                    return config.getInitialBitrate();
                }
            }
            return 0;
        }

        private int resolveBitrate(VideoController player, int def) {
            DataType.IdBitrate bitrate = player.getCurrentBitrate();
            // The current bitrate is divided by 1000. Without a current bitrate, the configured
            // value is returned unchanged and is not divided.
            return bitrate != null ? bitrate.bitrate / 1000 : def;
        }
    }
}
