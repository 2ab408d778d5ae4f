/*
 * Drives AppInfoActivity through background and foreground with Robolectric's controller and the
 * main looper clock. After 29 minutes stopped, it resumes unchanged and starts nothing. After 31
 * minutes, the restart alone finishes it and starts a new AppInfoActivity. The two idle times lie
 * on either side of the 30-minute timeout, and both run on one instance.
 */
package com.garlavo.lidom.ui.activity;

import android.os.Looper;

import com.garlavo.lidom.ui.activity.impl.AppInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A screen restarts itself when the app comes back after its session timed out in the background
 * (30 minutes), and stays as it is after a shorter absence.
 */
@RunWith(RobolectricTestRunner.class)
public class LidomBaseActivityTest {

    @Test
    public void screenRestartsOnlyAfterTheSessionTimedOutInTheBackground() {
        ActivityController<AppInfoActivity> controller = Robolectric.buildActivity(AppInfoActivity.class).setup();
        AppInfoActivity screen = controller.get();

        controller.pause().stop();
        // idleFor moves the looper's clock, so 29 minutes pass without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
        controller.restart().resume();
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());

        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        // No resume is called here: the restart step alone is expected to finish the screen and
        // start the new one.
        controller.restart();
        assertTrue(screen.isFinishing());
        assertEquals(AppInfoActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
