/*
 * Lets a launch screen finish right away or hold its finish while it is stopped. onStop and
 * onRestart keep a stopped flag that finishWhenReady reads, and onRestart runs any finish that was
 * held.
 */
package com.garlavo.lidom.ui.activity;

import com.garlavo.engine.ui.activity.CommonActivity;

public class LidomBaseLaunchActivity extends CommonActivity {

    private boolean stopped;
    /**
     * Set only by finishWhenReady while the activity is stopped, and consumed once on the next
     * restart.
     */
    private boolean finishPending;

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        stopped = false;
        if (finishPending) {
            finishPending = false;
            finishLaunch();
        }
    }

    // Finishes now, or waits for the next restart when asked to defer while stopped.
    public void finishWhenReady(boolean deferIfStopped) {
        // For example, finishWhenReady(true) after onStop only marks the finish as pending, and
        // the next onRestart calls finishLaunch. finishWhenReady(false) finishes at once, even
        // while stopped.
        if (deferIfStopped && stopped) {
            finishPending = true;
        } else {
            finishLaunch();
        }
    }

    /**
     * Subclasses can override this to do more work when the launch screen closes.
     */
    protected void finishLaunch() {
        finish();
    }
}
