package com.garlavo.android.tracking.qos;

import static com.garlavo.android.tracking.qos.QosHits.await;
import static com.garlavo.android.tracking.qos.QosHits.find;
import static com.garlavo.android.tracking.qos.QosHits.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.garlavo.android.tracking.core.TrackingManager;
import com.garlavo.android.tracking.core.model.event.PageParams;
import com.garlavo.android.tracking.core.model.media.ProgramParams;
import com.garlavo.android.tracking.model.DefaultParams;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.control.impl.CommonVideoController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import backend.StandInBackend;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QosTrackerTest {

    /**
     * Must match the path given to openMedia, because the shadow media player looks up its media
     * info by data source.
     */
    private static final String URL = "http://127.0.0.1:18080/stream/p1.m3u8";

    private StandInBackend backend;
    private QosTracker tracker;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A backend is started for each test and stopped in tearDown, so each test reads its own
        // sink.
        backend = StandInBackend.start(0);
        TrackingManager.initialize(app);
        // An interval of 60 matches the heartbeat value 60 asserted after 70 seconds of playback.
        tracker = new QosTracker.Builder(app).setAppId("test-app").setInterval(60)
                .setServer(backend.getBaseUrl() + "/qos").build();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Runs the main-looper tasks that fall due within the given simulated seconds; no real time
     * passes.
     */
    private static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    private static PageParams page(String action) {
        return new PageParams(null, action).setPageName("Videos");
    }

    @Test
    public void pageViewTimeLeavesOutTimeInBackground() throws Exception {
        tracker.track(page("START"));
        idle(5);
        // Stopping the tracker stands for going to the background, so the 10 idle seconds that
        // follow must not count toward view time.
        tracker.stop();
        idle(10);
        tracker.start();
        idle(2);
        // Expected view durations are 5000 ms for the first stretch and 7000 ms for STOP, that is
        // 5 s plus 2 s, with the 10 s in the background left out.
        tracker.track(page("STOP"));

        List<Map<String, List<String>>> pages = await(backend, "PAGE", 4);
        // Hits are sent from a background pool, so they may arrive in any order.
        assertNotNull(find(pages, "action", "START"));
        assertNotNull(find(pages, "viewDuration", "5000"));
        assertEquals("STOP", get(find(pages, "viewDuration", "7000"), "action"));
        // Stopping and starting also emit APP hits; the STOP one must carry the app id set on the
        // builder.
        assertEquals("test-app", get(find(await(backend, "APP", 2), "action", "STOP"), "appId"));
    }

    /** A player that reports to the tracker and has opened program p1. */
    private CommonVideoController play() {
        // Registering the tracker lets the analytics created below pass media events on to it.
        TrackingManager.getInstance().addTracker(tracker);
        // A duration of 240000 ms puts 25% at 60 s, which falls within the 70 s the playback test
        // idles.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(240000, 0));
        CommonVideoController controller = new CommonVideoController(RuntimeEnvironment.getApplication());
        // p1 is the value MEDIA hits are expected to report in their id field.
        controller.setMediaAnalytics(TrackingManager.getInstance().createAnalytics(new ProgramParams().setId("p1")));
        MediaRequest request = new MediaRequest();
        request.setPath(URL);
        controller.openMedia(request);
        return controller;
    }

    @Test
    public void clientIdIsTheAndroidIdWhenTheSerialIsHidden() {
        Application app = RuntimeEnvironment.getApplication();
        // The test writes ANDROID_ID into the shadow secure settings; _clientID must fall back to
        // it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e3a9c1f07b2d4e6");
        assertEquals("5e3a9c1f07b2d4e6", new DefaultParams(app).getString("_clientID"));
    }

    @Test
    public void playbackSendsStartMilestoneAndHeartbeatHits() throws Exception {
        CommonVideoController controller = play();
        // 70 simulated seconds pass both the 25% mark at 60 s of 240 s and one 60-second
        // heartbeat.
        idle(70);
        controller.releaseMedia();

        assertNotNull(find(await(backend, "VIDEO", 2), "category", "METADATA"));
        // More MEDIA hits follow (STOP on release) and any may arrive first: wait for each one.
        Map<String, List<String>> start = await(backend, "MEDIA", "action", "START");
        assertEquals("1", get(start, "msgId"));
        assertEquals("p1", get(start, "id"));
        assertEquals(URL, get(start, "streamUrl"));
        assertEquals("25", get(await(backend, "MEDIA", "action", "PCT"), "pct"));
        assertEquals("60", get(await(backend, "MEDIA", "action", "HEARTBEAT"), "heartbeat"));
    }

    @Test
    public void reopeningTheMediaStartsItWithItsParamsAgain() throws Exception {
        CommonVideoController controller = play();
        idle(1);
        // Reopening with the same request ends the first session, and the new START must carry the
        // same program params.
        controller.openMedia(controller.getMediaRequest());
        idle(1);

        // START is message 1, the STOP on reopening 2 and the second START 3.
        Map<String, List<String>> restart = await(backend, "MEDIA", "msgId", "3");
        assertEquals("START", get(restart, "action"));
        assertEquals("p1", get(restart, "id"));
    }
}
