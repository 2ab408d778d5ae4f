package com.garlavo.app.core.ui.activity;

import android.content.Intent;
import android.widget.TextView;

import com.garlavo.app.core.R;
import com.garlavo.lidom.ui.activity.impl.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.StandInBackend;

import static com.garlavo.lidom.ui.LaunchedApp.awaitStarted;
import static com.garlavo.lidom.ui.LaunchedApp.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A geo-blocked answer to any service request replaces the screen with the geo screen, which names
 * the location the server reports.
 */
@RunWith(RobolectricTestRunner.class)
public class AppGeoActivityTest {

    private StandInBackend backend;

    @After
    public void tearDown() {
        // Clears the backend's geo flag so tests that run later get normal answers.
        backend.setFailedGeo(false);
    }

    @Test
    public void geoBlockedAnswerOpensTheGeoScreen() throws Exception {
        backend = launch();
        // Turned on only after launch has returned, so the block hits the main screen's requests
        // and not the launch itself.
        backend.setFailedGeo(true);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent geo = awaitStarted(main);
        assertEquals(AppGeoActivity.class.getName(), geo.getComponent().getClassName());
        assertTrue(main.isFinishing());

        AppGeoActivity screen = Robolectric.buildActivity(AppGeoActivity.class, geo).setup().get();
        String message = ((TextView) screen.findViewById(R.id.geo_message)).getText().toString();
        // Only the last line is checked; the text before the line break is not fixed by this test.
        assertTrue(message, message.endsWith("\nFaraway, FA, XX"));
    }
}
