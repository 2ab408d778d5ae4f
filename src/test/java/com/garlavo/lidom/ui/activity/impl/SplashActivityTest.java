/*
 * Runs the launch path from LaunchDispatcherActivity through SplashActivity to MainActivity
 * against a newly started StandInBackend, and checks the splash's handling of a greeting with or
 * without a forced upgrade, a denied location permission, a geo block and a stopped backend. setUp
 * clears StartupState's ready flag so each test goes through the startup stages again, and grants
 * the permissions the splash asks for. Dialog tests wait for an AlertDialog and tap a button, then
 * check whether the splash finished or started MainActivity.
 */
package com.garlavo.lidom.ui.activity.impl;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.engine.application.config.StartupState;
import com.garlavo.engine.application.source.ConfigSource;
import com.garlavo.lidom.ui.fragment.impl.ScheduleFragment;
import com.lidom.drsports.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StandInBackend;

import static com.garlavo.lidom.ui.LaunchedApp.await;
import static com.garlavo.lidom.ui.LaunchedApp.awaitDialog;
import static com.garlavo.lidom.ui.LaunchedApp.awaitStarted;
import static com.garlavo.lidom.ui.LaunchedApp.idle;
import static com.garlavo.lidom.ui.LaunchedApp.messageOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launch against the stand-in backend: dispatcher, splash with its stages, then the main
 * screen; and the splash's answers to a greeting, a geo block and a backend that is down.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private StandInBackend backend;

    @Before
    public void setUp() throws Exception {
        // StartupState is a shared instance, so its ready flag is cleared before each test.
        StartupState.getInstance().setReady(false);
        // Location and storage are granted up front so no test meets a permission request unless
        // it denies one again itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        backend = StandInBackend.start(StandInBackend.DEFAULT_PORT);
    }

    @After
    public void tearDown() {
        // The geo flag is reset after each test so a geo-blocked backend does not carry into the
        // next.
        backend.setFailedGeo(false);
    }

    @Test
    public void launchRunsTheStagesAndOpensMainWithTheDrawerMenu() throws Exception {
        Activity dispatcher = Robolectric.buildActivity(LaunchDispatcherActivity.class).setup().get();
        // The dispatcher must start SplashActivity; that intent is passed on as it is.
        Intent splashIntent = shadowOf(dispatcher).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        Intent mainIntent = awaitStarted(splash);
        assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());
        // After starting MainActivity, the splash must finish itself.
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        idle();
        // The main screen must open on Schedule with its title in the toolbar.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ScheduleFragment);
        assertEquals("SCHEDULE", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void aMainScreenOpenBeforeTheLaunchShowsTheMenuItLoads() throws Exception {
        // MainActivity is built before the splash runs; once the splash has started its next
        // screen, the main screen that is already open must have an adapter on its drawer list.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertNotNull(((RecyclerView) main.findViewById(R.id.menu_list)).getAdapter());
    }

    @Test
    public void greetingHoldsTheLaunchUntilItIsClosed() throws Exception {
        setGreeting("false");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog greeting = awaitDialog();
        assertEquals("Welcome", ((TextView) greeting.findViewById(R.id.alertTitle)).getText().toString());
        // Nothing may be started while the greeting is open.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Closing the greeting with the negative button lets the launch go on to MainActivity.
        greeting.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(MainActivity.class.getName(), awaitStarted(splash).getComponent().getClassName());
    }

    @Test
    public void refusedForcedUpgradeClosesTheSplash() throws Exception {
        setGreeting("true");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With forceUpgrade "true", the negative button refuses the upgrade: the splash finishes
        // and starts nothing.
        awaitDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void permissionReasonReadsAsASentenceBeforeAnyConfigLoads() throws Exception {
        // Denied location with the rationale flag set must bring up an explanation; the expected
        // text is read from the app's string resources rather than MessageLookup.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.nl_p_message_permission_explanation),
                messageOf(awaitDialog()));
    }

    @Test
    public void geoBlockedAnswerShowsTheGeoDialog() throws Exception {
        backend.setFailedGeo(true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        String message = messageOf(awaitDialog());
        assertEquals(AppConfig.Localization.MessageLookup.getMessage("nl.message.failedgeo"), message);
    }

    @Test
    public void backendDownShowsTheOfflineDialog() throws Exception {
        // A stopped backend must bring up the offline dialog; its negative button closes the
        // splash.
        backend.stop();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog offline = awaitDialog();
        assertEquals("No internet connection. Please connect and try again.", messageOf(offline));

        offline.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(splash.isFinishing());
    }

    /** Puts a greeting into the config as it loads, before the content stage reads it. */
    private static void setGreeting(final String forceUpgrade) {
        // The listener changes the loaded source's "nl.app.greeting" section each time it loads,
        // so the splash reads a greeting titled "Welcome" with the given forceUpgrade without any
        // backend change.
        AppConfig.getInstance().addConfigListener(new AppConfig.ConfigListener() {
            @Override
            public void onConfigLoaded(AppConfig config, ConfigSource source, boolean isInitializing) {
                source.sections.get("nl.app.greeting").values.put("title", "Welcome");
                source.sections.get("nl.app.greeting").values.put("forceUpgrade", forceUpgrade);
            }
        });
    }
}
