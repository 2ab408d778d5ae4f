package com.garlavo.toolkit.ui.visibility;

/**
 * Tracks whether the user can see a fragment: visible from resume or show until pause or hide.
 */
public class VisibilityHelper {

    private boolean visible;

    public void onCreate() {
        visible = false;
    }

    public void onVisible() {
        visible = true;
    }

    public void onInvisible() {
        visible = false;
    }

    public void onDestroy() {
        visible = false;
    }
}
