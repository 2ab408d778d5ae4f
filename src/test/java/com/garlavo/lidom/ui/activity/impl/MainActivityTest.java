/*
 * Drives MainActivity under Robolectric against the StandInBackend that launch() returns before
 * each test, and checks the drawer, deep links, the account panel, session loss and the app info
 * page. Each test builds the activity, calls idle() or await() before reading its views, fragments
 * and started intents. Deep links are built by link() from a seoName that seoName() reads out of
 * the backend's own answer, so no name is fixed in the test. Some tests use reflection to pause
 * the request queue or to read a static flag that the screen does not show.
 */
package com.garlavo.lidom.ui.activity.impl;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.garlavo.app.core.application.manager.ApiManager;
import com.garlavo.common.request.RequestManager;
import com.garlavo.engine.application.config.AppConfig.Localization.MessageLookup;
import com.garlavo.lidom.ui.activity.LidomBaseActivity;
import com.garlavo.lidom.ui.fragment.impl.BrowserFragment;
import com.garlavo.lidom.ui.fragment.impl.ScheduleFragment;
import com.garlavo.lidom.ui.fragment.impl.VideosFragment;
import com.lidom.drsports.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import backend.StandInBackend;

import static com.garlavo.lidom.ui.LaunchedApp.USER;
import static com.garlavo.lidom.ui.LaunchedApp.await;
import static com.garlavo.lidom.ui.LaunchedApp.awaitStarted;
import static com.garlavo.lidom.ui.LaunchedApp.awaitDialog;
import static com.garlavo.lidom.ui.LaunchedApp.call;
import static com.garlavo.lidom.ui.LaunchedApp.idle;
import static com.garlavo.lidom.ui.LaunchedApp.launch;
import static com.garlavo.lidom.ui.LaunchedApp.messageOf;
import static com.garlavo.lidom.ui.LaunchedApp.row;
import static com.garlavo.lidom.ui.LaunchedApp.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's drawer and links, with the menu the stand-in backend serves (Schedule, Videos,
 * a separator, FAQ, App info).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Reassigned in signsOutAfterASignInAgainThatTheServerRefused when that test restarts the
     * backend, so later reads in that test see the new instance.
     */
    private StandInBackend backend;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test starts with the backend that launch() returns.
        backend = launch();
    }

    @Test
    public void drawerSwitchesSectionsAndTitles() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        RecyclerView menu = (RecyclerView) main.findViewById(R.id.menu_list);

        // Row indices follow the served menu: 0 Schedule, 1 Videos, 2 the separator, 3 FAQ, 4 App
        // info; so 1 opens Videos and 3 opens FAQ.
        row(menu, 1).performClick();
        idle();
        assertTrue(content(main) instanceof VideosFragment);
        assertEquals("VIDEOS", title(main));

        row(menu, 3).performClick();
        idle();
        assertTrue(content(main) instanceof BrowserFragment);
        assertEquals("FAQ", title(main));
        // The FAQ section is a BrowserFragment whose WebView must have loaded the backend's base
        // URL plus "/pages/faq"; shadowOf gives the last URL loaded into it.
        WebView page = (WebView) content(main).getView().findViewById(R.id.webview);
        assertEquals(backend.getBaseUrl() + "/pages/faq", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void linksForAGameAndAVideoOpenTheirSectionAndPlayOnce() throws Exception {
        // The first link comes in the launch intent; its seoName is taken from the backend's game
        // detail for id 1008, so it matches whatever name the backend gives that game.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                link("game", seoName(backend, "/service/gamedetail?id=1008"))).setup();
        assertTrue(content(controller.get()) instanceof ScheduleFragment);
        assertEquals(LidomPlayerActivity.class.getName(), awaitStarted(controller.get()).getComponent().getClassName());
        // Recreating the activity must not replay the link that already started the player.
        assertFalse(playsAgainWhenRecreated(controller));

        // The second link goes through newIntent, the path a link takes to a screen that is
        // already open, and must switch the content to Videos.
        controller.newIntent(link("video", seoName(backend, "/service/programdetail?id=2001")));
        idle();
        assertTrue(content(controller.get()) instanceof VideosFragment);
        assertEquals(LidomPlayerActivity.class.getName(), awaitStarted(controller.get()).getComponent().getClassName());
        assertFalse(playsAgainWhenRecreated(controller));
    }

    @Test
    public void linksArrivingDuringAccessChecksOpenOnlyTheLast() throws Exception {
        Intent paidGame = link("game", seoName(backend, "/service/gamedetail?id=1007"));
        Intent paidVideo = link("video", seoName(backend, "/service/programdetail?id=2003"));
        Intent freeGame = link("game", seoName(backend, "/service/gamedetail?id=1008"));
        // A slow network: the app's requests wait until the last link has arrived.
        RequestQueue network = ReflectionHelpers.getField(RequestManager.getInstance(), "queue");
        // Stopping the Volley queue holds every request the app makes until start(), so all three
        // links arrive while their checks wait.
        network.stop();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, paidGame).setup();
        controller.newIntent(paidVideo);
        controller.newIntent(freeGame);
        // Once the queue starts again, the held requests run; only the last link, freeGame, may
        // start the player.
        network.start();
        assertEquals(LidomPlayerActivity.class.getName(), awaitStarted(controller.get()).getComponent().getClassName());
        // The half-second sleep plus idle() leaves time for late answers for paidGame or paidVideo
        // to start a second activity or show a dialog, which the checks below rule out.
        Thread.sleep(500);
        idle();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void signedOutAccountPanelOpensSignIn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // With no one signed in, a tap on the account panel must start SignInActivity.
        main.findViewById(R.id.menu_master_user_info_container).performClick();
        assertEquals(SignInActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void accountPanelOpensOrderHistoryAndSignsOut() throws Exception {
        signIn(USER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // "Demo" is the name the account panel must show once USER is signed in.
        assertEquals("Demo", ((TextView) main.findViewById(R.id.menu_master_user_info)).getText().toString());
        main.findViewById(R.id.menu_master_user_info_container).performClick();
        idle();

        // Account items are found by their localized titles, so the test follows MessageLookup
        // rather than fixed text.
        accountItem(main, MessageLookup.getMessage("nl.p.menu.orderhistory")).performClick();
        Intent orders = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderInfoActivity.class.getName(), orders.getComponent().getClassName());
        // The order history screen is built from the intent the tap started; this user has no
        // orders, so both empty views must show.
        final OrderInfoActivity history = Robolectric.buildActivity(OrderInfoActivity.class, orders).setup().get();
        await(() -> history.findViewById(R.id.my_videos_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, history.findViewById(R.id.my_subscriptions_empty).getVisibility());

        accountItem(main, MessageLookup.getMessage("nl.ui.logout")).performClick();
        // Sign-out finishes asynchronously, so the test waits for the link flag to drop before it
        // reads the toast.
        await(() -> !ApiManager.getInstance().isDeviceLinked());
        assertEquals(MessageLookup.getMessage("nl.message.signoutsuccess"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sessionLostOnTheServerPromptsAndSignsInAgain() throws Exception {
        signIn(USER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Ending the session directly on the backend leaves the app still signed in as far as it
        // knows.
        assertEquals("{\"code\":\"success\"}", call(backend, "/secure/logout", null));

        // Advancing the main looper's clock by 301 seconds runs any delayed work due in that span;
        // the test expects the sign-in prompt to appear as a result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301));
        AlertDialog prompt = awaitDialog();
        assertEquals(MessageLookup.getMessage("nl.message.sessiontimeout"), messageOf(prompt));

        // The positive button signs in again; success shows the login toast and leaves the device
        // linked.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> MessageLookup.getMessage("nl.core.devicelinking.loginsuccess").equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ApiManager.getInstance().isDeviceLinked());
    }

    @Test
    public void sessionLostWhileAwayIsLinkedAgainOnReturn() throws Exception {
        signIn(USER);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // Pausing first means the session is lost while the screen is not in front.
        controller.pause();
        assertEquals("{\"code\":\"success\"}", call(backend, "/secure/logout", null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301));
        // Reads the static linkDialogPending flag by reflection; it must become true while the
        // screen is paused.
        await(() -> ReflectionHelpers.<Boolean>getStaticField(LidomBaseActivity.class, "linkDialogPending"));

        // Resuming must carry out the pending sign-in, which ends with the login success toast.
        controller.resume();
        await(() -> MessageLookup.getMessage("nl.core.devicelinking.loginsuccess").equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void signsOutAfterASignInAgainThatTheServerRefused() throws Exception {
        signIn(USER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // A fresh stand-in knows neither the session nor the device's token.
        backend.stop();
        // Starting again on DEFAULT_PORT keeps the base URL the app already uses.
        backend = StandInBackend.start(StandInBackend.DEFAULT_PORT);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301));
        awaitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The refused sign-in must clear the device token.
        await(() -> ApiManager.getInstance().getDeviceToken() == null);
        // The next prompt has no token to sign in with, and its progress closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301));
        awaitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After the second attempt, no ProgressDialog may still be showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }

        // Signing out must still work in this state and must show the usual sign-out toast.
        main.findViewById(R.id.menu_master_user_info_container).performClick();
        idle();
        accountItem(main, MessageLookup.getMessage("nl.ui.logout")).performClick();
        await(() -> !ApiManager.getInstance().isDeviceLinked());
        assertEquals(MessageLookup.getMessage("nl.message.signoutsuccess"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appInfoEmailsTheDeviceDetails() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        row((RecyclerView) main.findViewById(R.id.menu_list), 4).performClick();
        idle();
        RecyclerView info = (RecyclerView) content(main).getView().findViewById(R.id.app_info_list);
        // The email action sits in the last row of the info list, at index getItemCount() - 1.
        row(info, info.getAdapter().getItemCount() - 1).findViewById(R.id.email_us).performClick();

        // The started intent holds the mail intent in its EXTRA_INTENT extra, and the checks below
        // read that inner intent.
        Intent email = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("support@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    static Intent link(String authority, String seoName) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("nllidom://" + authority + "/" + seoName));
    }

    /** The seoName in the stand-in's answer to the path. */
    static String seoName(StandInBackend backend, String path) throws Exception {
        // The leading .* is greedy and (?s) lets . match line breaks, so the whole answer is
        // replaced by the last "seoName" value in it: {"id":1,"seoName":"a-b"} gives a-b. If the
        // answer has no seoName, the pattern does not match and the whole answer is returned
        // unchanged.
        return call(backend, path, null).replaceAll("(?s).*\"seoName\":\"([^\"]+)\".*", "$1");
    }

    /** Whether the screen, once recreated, starts the player again. */
    private static boolean playsAgainWhenRecreated(ActivityController<MainActivity> controller) throws Exception {
        // recreate() swaps in a new activity instance; the sleep and idle() give its background
        // work time to run before the check.
        controller.recreate();
        Thread.sleep(500);
        idle();
        // Any started activity counts as true, so the callers' assertFalse rules out every start,
        // not just the player.
        return shadowOf(controller.get()).getNextStartedActivity() != null;
    }

    /** A row of the account panel, found by its title. */
    private static View accountItem(MainActivity main, String title) {
        // Two getParent() steps from the first view with id menu_item_title reach the group that
        // holds every account row; this relies on each title sitting two levels below that group.
        ViewGroup items = (ViewGroup) main.findViewById(R.id.menu_item_title).getParent().getParent();
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            // Compares each row's own title with the wanted text, case-sensitive.
            if (title.equals(((TextView) item.findViewById(R.id.menu_item_title)).getText().toString())) {
                return item;
            }
        }
        // No row matched, so the test fails with the missing title in the message.
        throw new AssertionError("no account item " + title);
    }

    private static Fragment content(MainActivity main) {
        // The fragment now in the content frame, or null if there is none.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString();
    }
}
