package com.garlavo.engine.ui.state;

/**
 * Holds a fragment's lifecycle state: 0 destroyed, 1 created or stopped, 2 started or paused, 3
 * resumed.
 */
public class VisibilityTracker {

    private int state;

    public void setState(int state) {
        this.state = state;
    }
}
