package com.garlavo.media.control;

import com.garlavo.media.core.DataType;

/**
 * A plugin that follows one player's playback, for example to track its quality of service. The
 * player asks it for a {@link Listener} each time it opens a media, sends that listener its
 * events, and hands the listener back when the media is closed.
 */
public interface MediaPlugin {

    /**
     * Called when the player opens a media; {@link VideoController#getMediaRequest()} is already
     * the new media.
     */
    Listener createListener(VideoController controller);

    /**
     * Called after {@link Listener#onClose(boolean)}, when the media is released or replaced.
     */
    void releaseListener(Listener listener);

    /**
     * Player events. {@code synced} is true when the event comes from the media being played, and
     * false when the player raised it itself (for example a close on release).
     */
    interface Listener {

        /** The media was opened and starts preparing. */
        void onOpen();

        /** The position in ms, about once a second while playing. */
        void onProgress(long position);

        /** Playback started or resumed; {@code seek} when it follows a seek. */
        void onPlay(boolean seek);

        /** Playback paused; {@code seek} when the pause is due to a seek. */
        void onPause(boolean seek);

        /** Playback reached the end. */
        void onStop();

        /** A playback error that the player goes on after; the error is {@link VideoController#getLastError()}. */
        void onError(boolean synced);

        /** The player gave up on the media after an error; the error is {@link VideoController#getLastError()}. */
        void onFailure();

        /** A user action on the player, by name. */
        void onAction(String action);

        /** The player started buffering. */
        void onBuffer(boolean synced);

        /** The player stopped buffering. */
        void onBufferEnd();

        /** The media was closed; no event follows. */
        void onClose(boolean synced);

        /** A seek to {@code position} ms started. */
        void onSeek(long position);

        /** The seek ended at {@code position} ms. */
        void onSeekEnd(long position);

        /** The player switched to the bitrate variant with this id. */
        void onBitrateChange(int bitrateId);

        /** The player's chosen bitrate variant changed; null when none. */
        void onBitrateUpdate(DataType.IdBitrate idBitrate);
    }

    /**
     * A listener that ignores every event; subclasses override the ones they need.
     */
    class SimpleListener implements Listener {

        protected final VideoController controller;

        public SimpleListener(VideoController controller) {
            this.controller = controller;
        }

        @Override
        public void onOpen() {
        }

        @Override
        public void onProgress(long position) {
        }

        @Override
        public void onPlay(boolean seek) {
        }

        @Override
        public void onPause(boolean seek) {
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onError(boolean synced) {
        }

        @Override
        public void onFailure() {
        }

        @Override
        public void onAction(String action) {
        }

        @Override
        public void onBuffer(boolean synced) {
        }

        @Override
        public void onBufferEnd() {
        }

        @Override
        public void onClose(boolean synced) {
        }

        @Override
        public void onSeek(long position) {
        }

        @Override
        public void onSeekEnd(long position) {
        }

        @Override
        public void onBitrateChange(int bitrateId) {
        }

        @Override
        public void onBitrateUpdate(DataType.IdBitrate idBitrate) {
        }
    }
}
