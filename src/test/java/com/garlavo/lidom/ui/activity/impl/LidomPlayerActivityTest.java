/*
 * Launches the app against StandInBackend and signs in. It then opens LidomPlayerActivity from the
 * intent that MainActivity starts for a game link. ShadowMediaPlayer reports every source as
 * 400000 ms long with a 500 ms preparation. The tests cover playback start, the prompt after a
 * sign-out on the server, resuming at the paused position, closing at the stream's end, and the
 * single MEDIA STOP or ERROR hit at the QoS sink with the matching GA hits. The backend and
 * tracker keep earlier hits, so counts taken at each test's start bound which hits are checked.
 */
package com.garlavo.lidom.ui.activity.impl;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garlavo.android.tracking.qos.QosHits;
import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.engine.application.config.AppConfig.Localization.MessageLookup;
import com.garlavo.lidom.bean.GameWrapper;
import com.garlavo.lidom.ui.widget.LidomCommonVideoController;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.lidom.drsports.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.StandInBackend;

import static com.garlavo.lidom.ui.LaunchedApp.USER;
import static com.garlavo.lidom.ui.LaunchedApp.await;
import static com.garlavo.lidom.ui.LaunchedApp.awaitDialog;
import static com.garlavo.lidom.ui.LaunchedApp.awaitStarted;
import static com.garlavo.lidom.ui.LaunchedApp.call;
import static com.garlavo.lidom.ui.LaunchedApp.launch;
import static com.garlavo.lidom.ui.LaunchedApp.signIn;
import static com.garlavo.lidom.ui.activity.impl.MainActivityTest.link;
import static com.garlavo.lidom.ui.activity.impl.MainActivityTest.seoName;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player opened from a game's Watch (here its link) against the stand-in's publish points; the
 * platform player plays every stream for 400 s.
 */
@RunWith(RobolectricTestRunner.class)
public class LidomPlayerActivityTest {

    private StandInBackend backend;
    /**
     * Set by play() and read by the helpers after it; null before play runs.
     */
    private ActivityController<LidomPlayerActivity> activity;
    private LidomCommonVideoController video;

    @Before
    public void setUp() throws Exception {
        backend = launch();
        signIn(USER);
        // Every source gets a 400000 ms length and a 500 ms preparation delay, so a stream ends
        // after 400 s of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400000, 500));
    }

    @Test
    public void playsPausesOnSessionTimeoutResumesAndClosesAtTheEnd() throws Exception {
        // Hit counts before playing; later checks look only at hits past these.
        int qosBefore = backend.getQosHits().size();
        int gaBefore = ga().size();
        LidomPlayerActivity player = play(watch("1008"));
        await(() -> video.getMediaRequest() != null);
        String url = video.getMediaRequest().getUrl();
        assertTrue(url.startsWith(backend.getBaseUrl() + "/media/"));
        // While the stream prepares, the loading indicator shows and the top bar hides; once it
        // plays, the reverse holds.
        assertTrue(loading() && !video.findViewById(R.id.m_controller_top_bar).isShown());
        await(() -> video.isPlaying());
        assertTrue(!loading() && video.findViewById(R.id.m_controller_top_bar).isShown());

        // The server drops the session, and 301 s of looper time are then idled before the prompt
        // is expected.
        signOutOnServer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301));
        AlertDialog prompt = awaitDialog();
        assertFalse(video.isPlaying());
        long paused = video.getCurrentPosition();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> video.isPlaying());
        // The resumed request starts at the position where playback paused.
        assertEquals(paused, video.getMediaRequest().getStartPosition());
        // GA hits up to the resume, so assertOneStop counts only STOP hits sent after it.
        int gaResumed = ga().size();

        // 400 s of looper time play out the 400000 ms stream, after which the player finishes
        // itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(400));
        assertTrue(player.isFinishing());
        activity.pause().stop().destroy();
        assertOneStop(video.getMediaRequest().getUrl(), qosBefore, gaResumed);

        // Waits for a MEDIA hit with the first stream URL.
        QosHits.await(backend, "MEDIA", "streamUrl", url);
        // QoS hits go out from a background pool: wait for each, in any order.
        await(() -> QosHits.find(qosSince(qosBefore), "pageName", "Schedule") != null
                && QosHits.find(qosSince(qosBefore), "category", "SESSIONLOST") != null);
        // GA received at least one hit more than before the test.
        assertTrue(ga().size() > gaBefore);
    }

    @Test
    public void leavingMidStreamSendsOneStop() throws Exception {
        int qosBefore = backend.getQosHits().size();
        int gaBefore = ga().size();
        play(watch("1008"));
        await(() -> video.isPlaying());
        String url = video.getMediaRequest().getUrl();
        // 70 s of playback on the looper clock, long enough for the HEARTBEAT awaited next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
        QosHits.await(backend, "MEDIA", "action", "HEARTBEAT");

        // The back press and the teardown that follows must still give a single STOP.
        activity.get().onBackPressed();
        activity.pause().stop().destroy();
        assertOneStop(url, qosBefore, gaBefore);
    }

    @Test
    public void aStreamThatFailsToPlaySendsOneError() throws Exception {
        // A null MediaInfo makes the shadow player fail to prepare the source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        int qosBefore = backend.getQosHits().size();
        play(watch("1008"));
        await(() -> message() != null);
        assertEquals(MessageLookup.getMessage("nl.player.error"), message());

        String url = video.getMediaRequest().getUrl();
        await(() -> count(qosSince(qosBefore), "ERROR", url) > 0);
        // 500 ms of real time lets a late second ERROR hit arrive before the count is checked.
        Thread.sleep(500);
        assertEquals(1, count(qosSince(qosBefore), "ERROR", url));
        // The ERROR hit reports severity "3".
        assertEquals("3", QosHits.get(QosHits.find(qosSince(qosBefore), "action", "ERROR"), "errorSeverity"));
    }

    @Test
    public void refusedPublishPointShowsThePlayerError() throws Exception {
        // The intent is taken while signed in, and the sign-out happens before the player asks for
        // the publish point.
        Intent intent = watch("1003");
        signOutOnServer();
        play(intent);
        await(() -> message() != null);
        assertEquals(MessageLookup.getMessage("nl.player.error"), message());
        assertFalse(video.isPlaying());
    }

    @Test
    public void highlightsOfAGameWithoutAStreamShowThePlayerError() throws Exception {
        // Game 1012 is asked for full continuous highlights; the error is checked right after
        // setup, with no wait.
        play(watch("1012").putExtra("com.garlavo.lidom.intent.extra.EXTRA_GAME_STREAM_TYPE",
                GameWrapper.StreamType.FULL_CONTINUOUS_HIGHLIGHT));
        assertEquals(MessageLookup.getMessage("nl.player.error"), message());
    }

    /** The player's intent from the game's link, which checks access as Watch does. */
    private Intent watch(String gameId) throws Exception {
        // link and seoName come from MainActivityTest: the SEO name in the gamedetail answer makes
        // the deep link.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                link("game", seoName(backend, "/service/gamedetail?id=" + gameId))).setup().get();
        return awaitStarted(main);
    }

    private LidomPlayerActivity play(Intent intent) {
        // setup takes the activity through create, start and resume before the controller view is
        // looked up.
        activity = Robolectric.buildActivity(LidomPlayerActivity.class, intent).setup();
        LidomPlayerActivity player = activity.get();
        video = (LidomCommonVideoController) player.findViewById(R.id.lidom_video_controller);
        return player;
    }

    private void signOutOnServer() throws Exception {
        assertEquals("{\"code\":\"success\"}", call(backend, "/secure/logout", null));
    }

    /** The QoS hits received since the given count. */
    private List<Map<String, List<String>>> qosSince(int count) {
        // Copies the backend's list first, so the returned view does not change as more hits
        // arrive; a count above the size throws IndexOutOfBoundsException.
        List<Map<String, List<String>>> hits = new ArrayList<>(backend.getQosHits());
        return hits.subList(count, hits.size());
    }

    /** One MEDIA STOP of the stream reaches the QoS sink and one Video STOP reaches GA, even a while later. */
    private void assertOneStop(String url, int qosBefore, int gaBefore) throws Exception {
        // The 500 ms real-time wait lets a second STOP arrive before exactly one is required.
        await(() -> count(qosSince(qosBefore), "STOP", url) > 0);
        Thread.sleep(500);
        assertEquals(1, count(qosSince(qosBefore), "STOP", url));
        int gaStops = 0;
        // Counts hits after gaBefore whose event category is Video and whose action is STOP.
        for (Map<String, String> hit : ga().subList(gaBefore, ga().size())) {
            gaStops += "Video".equals(hit.get("&ec")) && "STOP".equals(hit.get("&ea")) ? 1 : 0;
        }
        assertEquals(1, gaStops);
    }

    /** How many of the hits are MEDIA hits of the stream with the action. */
    private static int count(List<Map<String, List<String>>> hits, String action, String url) {
        int count = 0;
        for (Map<String, List<String>> hit : hits) {
            // A hit counts only when both its action and its streamUrl match exactly.
            count += action.equals(QosHits.get(hit, "action")) && url.equals(QosHits.get(hit, "streamUrl")) ? 1 : 0;
        }
        return count;
    }

    /** Whether the controller's loading indicator shows. */
    private boolean loading() {
        for (int i = 0; i < video.getChildCount(); i++) {
            // Only direct children are checked, and any shown ProgressBar among them counts.
            if (video.getChildAt(i) instanceof ProgressBar && video.getChildAt(i).isShown()) {
                return true;
            }
        }
        return false;
    }

    /** The controller's message, or null while none shows. */
    private String message() {
        for (int i = 0; i < video.getChildCount(); i++) {
            View child = video.getChildAt(i);
            // Matches only a plain TextView with no id, not a subclass, so other text views in the
            // controller do not count.
            if (child.getClass() == TextView.class && child.getId() == View.NO_ID && child.isShown()) {
                return ((TextView) child).getText().toString();
            }
        }
        return null;
    }

    private static List<Map<String, String>> ga() {
        // The tracker id is read from the gaa key of the loaded config's nl.service.gaa section.
        return GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).newTracker(
                AppConfig.Localization.getValue("nl.service.gaa", "gaa")).getHits();
    }
}
