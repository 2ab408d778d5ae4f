/*
 * Drives MainActivity's schedule section against the backend started by launch(): open() builds
 * the activity and waits for the day's games, and the tests then step days, refresh, follow the
 * score poll, pick a day in the month calendar, and tap Watch or Share on rows looked up by game
 * id. open() sets the fields that every helper reads (main, date, list, controller), so each test
 * must call it before anything else. Watch has one expected outcome per case: signed out goes to
 * SignInActivity, signed in to the player, and a stopped backend to the network error alert.
 */
package com.garlavo.lidom.ui.fragment.impl;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlavo.engine.application.config.AppConfig.Localization.MessageLookup;
import com.garlavo.lidom.bean.GameWrapper;
import com.garlavo.lidom.ui.widget.adapter.GameAdapter;
import com.garlavo.lidom.ui.activity.impl.LidomPlayerActivity;
import com.garlavo.lidom.ui.activity.impl.MainActivity;
import com.garlavo.lidom.ui.activity.impl.SignInActivity;
import com.lidom.drsports.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.timessquare.CalendarCellView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.function.Predicate;

import backend.StandInBackend;

import static com.garlavo.lidom.ui.LaunchedApp.USER;
import static com.garlavo.lidom.ui.LaunchedApp.await;
import static com.garlavo.lidom.ui.LaunchedApp.awaitDialog;
import static com.garlavo.lidom.ui.LaunchedApp.awaitStarted;
import static com.garlavo.lidom.ui.LaunchedApp.idle;
import static com.garlavo.lidom.ui.LaunchedApp.launch;
import static com.garlavo.lidom.ui.LaunchedApp.messageOf;
import static com.garlavo.lidom.ui.LaunchedApp.positionOf;
import static com.garlavo.lidom.ui.LaunchedApp.row;
import static com.garlavo.lidom.ui.LaunchedApp.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The schedule section against the stand-in's games: today's game 1007 is live with DVR and needs a
 * package, 1008 is live and free, yesterday's games are final.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleFragmentTest {

    /**
     * Kept for stop() and for reaching into the backend's game data by reflection.
     */
    private StandInBackend backend;
    /**
     * Kept so a test can drive the activity's lifecycle after setup().
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private TextView date;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        backend = launch();
    }

    private void open() throws Exception {
        // Built after any signIn in the test, so the schedule it loads reflects the account.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        date = (TextView) main.findViewById(R.id.schedule_date);
        list = (RecyclerView) main.findViewById(R.id.schedule_list);
        // An adapter with at least one row means today's games have arrived; date and list are
        // then safe to read.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
    }

    @Test
    public void showsADayStepsDaysAndRefreshes() throws Exception {
        open();
        final String today = date.getText().toString();

        main.findViewById(R.id.next_button).performClick();
        // A new date text marks the next day as loaded; the text is kept to compare with yesterday
        // below.
        await(() -> !date.getText().toString().equals(today));
        final String tomorrow = date.getText().toString();

        main.findViewById(R.id.pre_button).performClick();
        await(() -> date.getText().toString().equals(today));
        // Two steps back from tomorrow reach today and then yesterday, which must show a different
        // date from tomorrow.
        main.findViewById(R.id.pre_button).performClick();
        await(() -> !date.getText().toString().equals(today));
        assertNotEquals(tomorrow, date.getText().toString());

        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) main.findViewById(R.id.swipe_refresh_layout);
        // The refresh listener is read from SwipeRefreshLayout's private mListener and called
        // directly, as a pull would; the renamed field would break this line.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        // The spinner must be on right after the call, so the listener itself turns it on, and
        // must go off once the reload is done.
        assertTrue(refresh.isRefreshing());
        await(() -> !refresh.isRefreshing());
        assertTrue(list.getAdapter().getItemCount() > 0);
    }

    @Test
    public void todaysRowsFollowTheScoreboardPoll() throws Exception {
        open();
        // Scores are hidden until the switch is turned on; the read below would get non-digit text
        // otherwise.
        main.findViewById(R.id.scores_switch).performClick();
        idle();
        final String score = homeScore("1007");
        // find is private on the backend and returns the object held in its data, so a change to
        // it shows in the backend's next answers.
        JsonObject game = ReflectionHelpers.callInstanceMethod(backend, "find",
                ClassParameter.from(String.class, "games"), ClassParameter.from(String.class, "1007"));
        JsonElement finalScore = game.get("homeScore");
        // The score of the live game with DVR grows at the stand-in and its state stays, so the day is not reloaded.
        game.addProperty("homeScore", 5000);
        try {
            // Moves the main looper's clock a minute on, so the scoreboard poll that is due fires.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            // Waits without moving the clock on to the day's own reload.
            for (long end = System.currentTimeMillis() + 10000; score.equals(homeScore("1007"))
                    && System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The new score must differ and still be all digits, which shows the poll changed the
            // row in place.
            assertTrue(!score.equals(homeScore("1007")) && homeScore("1007").matches("\\d+"));
        } finally {
            // The changed object lives in the backend, so the score is put back even when the
            // check fails.
            game.add("homeScore", finalScore);
        }
    }

    @Test
    public void calendarShowsDayCountsAndPicksADate() throws Exception {
        open();
        final String today = date.getText().toString();
        date.performClick();
        idle();
        // The calendar is a child fragment of the schedule fragment, tagged with its simple class
        // name.
        ScheduleCalendarFragment calendar = (ScheduleCalendarFragment) content().getChildFragmentManager()
                .findFragmentByTag(ScheduleCalendarFragment.class.getSimpleName());
        final ViewGroup calendarView = (ViewGroup) calendar.getView().findViewById(R.id.calendar_view);
        final CalendarCellView[] dayWithGames = {null};
        // Another day than today's, which the schedule already shows.
        await(() -> (dayWithGames[0] = findCell(calendarView, cell -> ((TextView) cell.findViewById(R.id.games_count)).length() > 0
                && cell.isSelectable() && !cell.isToday())) != null);
        // As the dialog lays the month out: the count and its word take room, and the day's number
        // takes the colour of its cell's state.
        assertTrue(dayWithGames[0].findViewById(R.id.games_count).getWidth() > 0
                && dayWithGames[0].findViewById(R.id.games_text).getWidth() > 0);
        // A cell with games and today's cell are in different states, so their day numbers must
        // have different colours.
        assertNotEquals(dayWithGames[0].getDayOfMonthTextView().getCurrentTextColor(),
                findCell(calendarView, CalendarCellView::isToday).getDayOfMonthTextView().getCurrentTextColor());

        dayWithGames[0].performClick();
        await(() -> !date.getText().toString().equals(today));
        // Either the dialog is already being removed or it is detached from the activity,
        // depending on how far dismissal has run.
        assertTrue(calendar.isRemoving() || calendar.getActivity() == null);
    }

    @Test
    public void leavingRightAfterOpeningTheCalendarClosesCleanly() throws Exception {
        open();
        date.performClick();
        // No idle between the tap and teardown, so what the tap queued meets a destroyed activity;
        // the test passes as long as nothing throws.
        controller.pause().stop().destroy();
    }

    @Test
    public void watchSendsASignedOutUserToSignIn() throws Exception {
        open();
        watch("1007");
        // watch() has already run the click, so the next started intent is read without waiting.
        assertEquals(SignInActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void watchChecksAccessAndPlaysForASignedInUser() throws Exception {
        signIn(USER);
        open();
        // Game 1008 is free and live, so a signed-in user goes straight to the player.
        watch("1008");
        assertEquals(LidomPlayerActivity.class.getName(), awaitStarted(main).getComponent().getClassName());
    }

    @Test
    public void watchAlertsWhenTheAccessCheckFails() throws Exception {
        signIn(USER);
        open();
        // With the backend stopped, the access check that Watch makes cannot be answered.
        backend.stop();
        watch("1008");
        // The alert's text must be the configured networkerrormsg message as MessageLookup
        // resolves it.
        assertEquals(MessageLookup.getMessage("nl.message.networkerrormsg"), messageOf(awaitDialog()));
    }

    @Test
    public void shareOpensTheShareSheet() throws Exception {
        open();
        rowOf("1008").findViewById(R.id.right_button_panel).performClick();
        Intent share = next();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must carry the tapped row's seoName, read from the same adapter item.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(gameSeoName("1008")));
    }

    @Test
    public void scoresSwitchHidesAndShowsScores() throws Exception {
        open();
        final String today = date.getText().toString();
        // Yesterday's games are final and have scores, which the switch can show or hide.
        main.findViewById(R.id.pre_button).performClick();
        await(() -> !date.getText().toString().equals(today));
        // With scores off, the away score cell holds no digits at all; with them on, digits only.
        assertTrue(((TextView) row(list, 0).findViewById(R.id.away_score)).getText().toString().matches("\\D+"));

        SwitchCompat scores = (SwitchCompat) main.findViewById(R.id.scores_switch);
        scores.performClick();
        idle();
        assertTrue(((TextView) row(list, 0).findViewById(R.id.away_score)).getText().toString().matches("\\d+"));

        scores.performClick();
        idle();
        assertTrue(((TextView) row(list, 0).findViewById(R.id.away_score)).getText().toString().matches("\\D+"));
    }

    private ScheduleFragment content() {
        return (ScheduleFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private Intent next() {
        // Does not wait, and yields null when nothing has been started.
        return shadowOf(main).getNextStartedActivity();
    }

    private void watch(String gameId) {
        rowOf(gameId).findViewById(R.id.left_first_button_panel).performClick();
        // idle() runs the click's work before the caller checks what was started.
        idle();
    }

    private String homeScore(String gameId) {
        return ((TextView) rowOf(gameId).findViewById(R.id.home_score)).getText().toString();
    }

    private View rowOf(String gameId) {
        return row(list, positionOf(list, gameId));
    }

    private String gameSeoName(String gameId) {
        // The adapter item at the game's row is a GameWrapper, so its seoName is exactly what the
        // row shows.
        return ((GameWrapper) ((GameAdapter) list.getAdapter()).getItem(positionOf(list, gameId))).getSeoName();
    }

    /**
     * Depth-first search in child order that returns the first CalendarCellView passing the test,
     * or null; a cell that fails the test returns null without its children being searched.
     */
    private static CalendarCellView findCell(View view, Predicate<CalendarCellView> test) {
        if (view instanceof CalendarCellView) {
            return test.test((CalendarCellView) view) ? (CalendarCellView) view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CalendarCellView found = findCell(((ViewGroup) view).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
