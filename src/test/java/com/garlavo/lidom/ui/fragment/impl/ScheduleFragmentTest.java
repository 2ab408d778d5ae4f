package com.garlavo.lidom.ui.fragment.impl;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlavo.lidom.bean.GameWrapper;
import com.garlavo.lidom.ui.widget.adapter.GameAdapter;
import com.garlavo.lidom.ui.activity.impl.LidomPlayerActivity;
import com.garlavo.lidom.ui.activity.impl.MainActivity;
import com.garlavo.lidom.ui.activity.impl.SignInActivity;
import com.lidom.drsports.R;
import com.squareup.timessquare.CalendarCellView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static com.garlavo.lidom.ui.LaunchedApp.USER;
import static com.garlavo.lidom.ui.LaunchedApp.await;
import static com.garlavo.lidom.ui.LaunchedApp.awaitStarted;
import static com.garlavo.lidom.ui.LaunchedApp.idle;
import static com.garlavo.lidom.ui.LaunchedApp.laidOut;
import static com.garlavo.lidom.ui.LaunchedApp.launch;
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

    private MainActivity main;
    private TextView date;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        launch();
    }

    private void open() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        date = (TextView) main.findViewById(R.id.schedule_date);
        list = (RecyclerView) main.findViewById(R.id.schedule_list);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
    }

    @Test
    public void showsADayStepsDaysAndRefreshes() throws Exception {
        open();
        final String today = date.getText().toString();

        main.findViewById(R.id.next_button).performClick();
        await(() -> !date.getText().toString().equals(today));
        final String tomorrow = date.getText().toString();

        main.findViewById(R.id.pre_button).performClick();
        await(() -> date.getText().toString().equals(today));
        main.findViewById(R.id.pre_button).performClick();
        await(() -> !date.getText().toString().equals(today));
        assertNotEquals(tomorrow, date.getText().toString());

        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) main.findViewById(R.id.swipe_refresh_layout);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        assertTrue(refresh.isRefreshing());
        await(() -> !refresh.isRefreshing());
        assertTrue(list.getAdapter().getItemCount() > 0);
    }

    @Test
    public void calendarShowsDayCountsAndPicksADate() throws Exception {
        open();
        final String today = date.getText().toString();
        date.performClick();
        idle();
        ScheduleCalendarFragment calendar = (ScheduleCalendarFragment) content().getChildFragmentManager()
                .findFragmentByTag(ScheduleCalendarFragment.class.getSimpleName());
        final ViewGroup calendarView = (ViewGroup) calendar.getView().findViewById(R.id.calendar_view);
        final CalendarCellView[] dayWithGames = {null};
        await(() -> (dayWithGames[0] = findDayWithGames(laidOut(calendarView))) != null);

        dayWithGames[0].performClick();
        await(() -> !date.getText().toString().equals(today));
        assertTrue(calendar.isRemoving() || calendar.getActivity() == null);
    }

    @Test
    public void watchSendsASignedOutUserToSignIn() throws Exception {
        open();
        watch("1007");
        assertEquals(SignInActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void watchChecksAccessAndPlaysForASignedInUser() throws Exception {
        signIn(USER);
        open();
        watch("1008");
        assertEquals(LidomPlayerActivity.class.getName(), awaitStarted(main).getComponent().getClassName());
    }

    @Test
    public void shareOpensTheShareSheet() throws Exception {
        open();
        rowOf("1008").findViewById(R.id.right_button_panel).performClick();
        Intent share = next();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(gameSeoName("1008")));
    }

    @Test
    public void scoresSwitchHidesAndShowsScores() throws Exception {
        open();
        final String today = date.getText().toString();
        main.findViewById(R.id.pre_button).performClick();
        await(() -> !date.getText().toString().equals(today));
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
        return shadowOf(main).getNextStartedActivity();
    }

    private void watch(String gameId) {
        rowOf(gameId).findViewById(R.id.left_first_button_panel).performClick();
        idle();
    }

    private View rowOf(String gameId) {
        return row(list, positionOf(list, gameId));
    }

    private String gameSeoName(String gameId) {
        return ((GameWrapper) ((GameAdapter) list.getAdapter()).getItem(positionOf(list, gameId))).getSeoName();
    }

    private static CalendarCellView findDayWithGames(View view) {
        if (view instanceof CalendarCellView) {
            TextView count = (TextView) view.findViewById(R.id.games_count);
            // Another day than today's, which the schedule already shows.
            return count != null && count.getText().length() > 0 && ((CalendarCellView) view).isSelectable()
                    && !((CalendarCellView) view).isToday() ? (CalendarCellView) view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CalendarCellView found = findDayWithGames(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
