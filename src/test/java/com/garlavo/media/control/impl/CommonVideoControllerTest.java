/*
 * Tests CommonVideoController on Robolectric's ShadowMediaPlayer. A fake media entry is registered
 * for URL, and the main looper clock is moved on with idle(ms), so preparation delay, playback
 * position and scheduled errors run on simulated time. A MediaPlugin listener turns the
 * controller's analytics callbacks into strings in events, and each test compares that sequence
 * with the expected one along with position and playing state. The second test schedules a
 * server-died error and a restart listener that records the seek it is asked for.
 */
package com.garlavo.media.control.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.garlavo.media.control.MediaPlugin;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.control.VideoController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonVideoControllerTest {

    /**
     * ShadowMediaPlayer only plays data sources that were registered, so addMediaInfo and the
     * request must use this same string.
     */
    private static final String URL = "http://127.0.0.1:18080/stream/1.m3u8";

    /**
     * Filled in call order by the listener below, so the final asserts check order as well as
     * content.
     */
    private final List<String> events = new ArrayList<>();
    private CommonVideoController controller;

    @Before
    public void setUp() {
        controller = new CommonVideoController(RuntimeEnvironment.getApplication());
        controller.setMediaAnalytics(new MediaPlugin() {
            @Override
            public Listener createListener(VideoController c) {
                return new SimpleListener(c) {
                    @Override
                    public void onOpen() {
                        // Reads the request's URL at open time, so the entry shows which media was
                        // opened.
                        events.add("open " + controller.getMediaRequest().getUrl());
                    }

                    @Override
                    public void onPlay(boolean seek) {
                        events.add("play");
                    }

                    @Override
                    public void onPause(boolean seek) {
                        events.add("pause");
                    }

                    @Override
                    public void onStop() {
                        events.add("stop");
                    }

                    @Override
                    public void onFailure() {
                        events.add("failure " + controller.getLastError().code);
                    }

                    @Override
                    public void onClose(boolean synced) {
                        events.add("close");
                    }
                };
            }

            @Override
            public void releaseListener(Listener listener) {
            }
        });
    }

    /**
     * Only path and start position are set; the rest of MediaRequest keeps its defaults.
     */
    private static MediaRequest request(long start) {
        MediaRequest request = new MediaRequest();
        request.setPath(URL);
        request.setStartPosition(start);
        return request;
    }

    private static void idle(long ms) {
        // Moves the main looper's clock on by ms and runs what falls due, including the shadow
        // player's prepare and playback events.
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void loadsPlaysFromStartPositionPausesAndCompletes() {
        // A 10000 ms clip with a 500 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(10000, 500));
        controller.openMedia(request(4000));
        assertFalse(controller.isPlaying());
        // Before preparation ends the controller is not playing, yet it already reports the
        // requested start of 4000 ms.
        assertEquals(4000, controller.getCurrentPosition());

        idle(500);
        assertTrue(controller.isPlaying());
        idle(1000);
        controller.pauseMedia();
        assertFalse(controller.isPlaying());
        // 4000 start plus 1000 ms played gives 5000 at pause.
        assertEquals(5000, controller.getCurrentPosition());

        // Reopening with the current position first closes the open media (the "close" event),
        // then opens and plays from 5000 ms.
        controller.openMedia(request(controller.getCurrentPosition()));
        // 500 ms to prepare plus the 5000 ms left from 5000 to 10000 reaches the end, which gives
        // "stop".
        idle(500 + 5000);
        assertTrue(controller.isCompleted());
        assertFalse(controller.isPlaying());
        assertEquals(Arrays.asList("open " + URL, "play", "pause", "close", "open " + URL, "play", "stop"), events);
    }

    @Test
    public void playbackErrorShowsMessageAndRestartsAtLastPosition() {
        // No preparation delay, and the player fails with a server-died error 2500 ms into
        // playback.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(10000, 0);
        info.scheduleErrorAtOffset(2500, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), info);
        final List<Long> restarts = new ArrayList<>();
        controller.setOnRequestRestartListener(new VideoController.OnRequestRestartListener() {
            @Override
            public boolean onRequestRestart(Long seek) {
                restarts.add(seek);
                // Returning true takes the restart on; the seek it receives is kept for the last
                // check.
                return true;
            }
        });
        controller.openMedia(request(0));
        // 3000 ms is past the 2500 ms error, so the failure and the close after it have happened.
        idle(3000);

        assertFalse(controller.isPlaying());
        assertEquals(Arrays.asList("open " + URL, "play", "failure " + MediaPlayer.MEDIA_ERROR_SERVER_DIED, "close"), events);
        TextView message = null;
        // Keeps the last visible TextView child as the error message; none would leave message
        // null and fail the next line.
        for (int i = 0; i < controller.getChildCount(); i++) {
            View child = controller.getChildAt(i);
            if (child instanceof TextView && child.getVisibility() == View.VISIBLE) {
                message = (TextView) child;
            }
        }
        assertTrue(message.getText().length() > 0);
        message.performClick();
        // A single restart is asked for by the click, with a seek of 2000 ms for an error at 2500
        // ms.
        assertEquals(Arrays.asList(2000L), restarts);
    }
}
