package com.garlavo.lidom.ui.fragment.impl;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Spinner;

import com.garlavo.lidom.bean.ProgramWrapper;
import com.garlavo.lidom.ui.activity.impl.LidomPlayerActivity;
import com.garlavo.lidom.ui.activity.impl.MainActivity;
import com.garlavo.lidom.ui.activity.impl.SignInActivity;
import com.garlavo.lidom.ui.activity.impl.SubscriptionActivity;
import com.garlavo.lidom.ui.widget.PagingRecyclerView;
import com.garlavo.lidom.ui.widget.adapter.VideoAdapter;
import com.lidom.drsports.R;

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
import static com.garlavo.lidom.ui.LaunchedApp.launch;
import static com.garlavo.lidom.ui.LaunchedApp.row;
import static com.garlavo.lidom.ui.LaunchedApp.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The videos section against the stand-in's 16 programs (12 highlights); 2001 is free, 2003 needs a
 * subscription.
 */
@RunWith(RobolectricTestRunner.class)
public class VideosFragmentTest {

    private MainActivity main;
    private PagingRecyclerView list;

    @Before
    public void setUp() throws Exception {
        launch();
    }

    private void open() throws Exception {
        // The deep link makes MainActivity start on the videos section rather than the schedule.
        Intent videos = new Intent(Intent.ACTION_VIEW, Uri.parse("nllidom://videos"));
        main = Robolectric.buildActivity(MainActivity.class, videos).setup().get();
        list = (PagingRecyclerView) main.findViewById(R.id.video_list);
        // The first page holds 10 programs; until the fragment has an adapter, count() is 0.
        await(() -> count() == 10);
    }

    @Test
    public void listPagesThroughACategory() throws Exception {
        open();
        scrollToEnd();
        await(() -> count() == 16);

        Spinner categories = (Spinner) main.findViewById(R.id.filter);
        // The selection listener is called directly with position 1 and id 1; the view argument is
        // null because no row is clicked.
        categories.getOnItemSelectedListener().onItemSelected(categories, null, 1, 1);
        // A new category starts again from its first page of 10 before the last 2 load.
        await(() -> count() == 10);
        scrollToEnd();
        await(() -> count() == 12);
    }

    @Test
    public void watchSendsASignedOutUserToSignIn() throws Exception {
        open();
        play("2001");
        assertEquals(SignInActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void watchChecksAccessForASignedInUser() throws Exception {
        signIn(USER);
        open();
        play("2003");
        // Program 2003 needs a subscription the account lacks, so access goes to
        // SubscriptionActivity; 2001 is free and plays.
        assertEquals(SubscriptionActivity.class.getName(), awaitStarted(main).getComponent().getClassName());

        play("2001");
        assertEquals(LidomPlayerActivity.class.getName(), awaitStarted(main).getComponent().getClassName());
    }

    /** The list asks for the next page once its last row is on screen. */
    private void scrollToEnd() {
        list.scrollToPosition(count() - 1);
        // Reading the last row's view with row() after the scroll makes that row exist on screen,
        // which is what starts the next page.
        row(list, count() - 1);
    }

    private int count() {
        // Returns 0 while the fragment has no adapter yet, so the awaits do not fail on null.
        return videos() == null ? 0 : videos().getItemCount();
    }

    private VideoAdapter videos() {
        // Reads the fragment's private videoAdapter field by that exact name; renaming the field
        // breaks every test here.
        return ReflectionHelpers.getField(main.getSupportFragmentManager().findFragmentById(R.id.content_frame), "videoAdapter");
    }

    private void play(String programId) {
        VideoAdapter adapter = videos();
        // Searches only the rows loaded so far, so a program on a page not yet fetched ends in the
        // AssertionError below.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (((ProgramWrapper) adapter.getItem(i)).getId().equals(programId)) {
                View row = row(list, i);
                row.findViewById(R.id.video_play).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no video " + programId);
    }
}
