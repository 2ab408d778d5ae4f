package com.garlavo.media.control.assist;

import android.view.View;
import android.view.ViewParent;

/**
 * Tells the layouts that hold a player when the player's full-screen state changes, so that they
 * can stop moving or resizing it meanwhile.
 */
public final class PlayerLayoutAssist {

    private PlayerLayoutAssist() {
    }

    /**
     * Calls {@link Callback#onStateChanged(boolean)} on every parent of {@code player} that
     * implements {@link Callback}.
     */
    public static void dispatchStateChanged(View player, boolean enabled) {
        for (ViewParent parent = player.getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof Callback) {
                ((Callback) parent).onStateChanged(enabled);
            }
        }
    }

    /**
     * Implemented by a layout that holds a player.
     */
    public interface Callback {

        /**
         * @param enabled true while the player is full screen.
         */
        void onStateChanged(boolean enabled);
    }
}
