package com.garlavo.lidom.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garlavo.app.core.application.manager.ApiManager;
import com.garlavo.app.core.application.manager.LaunchStageManager;
import com.garlavo.engine.application.config.StartupState;
import com.garlavo.lidom.bean.GameWrapper;
import com.garlavo.lidom.ui.widget.adapter.GameAdapter;

import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import backend.StandInBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * For tests against the stand-in backend: the app once its launch stages have loaded the backend's
 * config and menu, waiting on the main looper for answers from it, and the screens' views.
 */
public final class LaunchedApp {

    public static final String USER = "demo@example.com";
    public static final String PASSWORD = "demo1234";

    public static StandInBackend launch() throws Exception {
        StandInBackend backend = StandInBackend.start(StandInBackend.DEFAULT_PORT);
        StartupState.getInstance().setReady(false);
        final int[] code = {-1};
        LaunchStageManager.getInstance().addErrorListener(new LaunchStageManager.LaunchErrorListener() {
            @Override
            public void onError(int error) {
                code[0] = error;
            }
        });
        LaunchStageManager.getInstance().runStages(1);
        await(() -> code[0] != -1);
        assertEquals(0, code[0]);
        return backend;
    }

    /** Signs the user (password PASSWORD) in, as the sign-in screen does. */
    public static void signIn(String user) throws Exception {
        ApiManager.getInstance().linkDevice(user, PASSWORD, null);
        await(() -> ApiManager.getInstance().isDeviceLinked());
    }

    /** The body of the backend's answer to a GET of the path, or to a POST of the form (not null). */
    public static String call(StandInBackend backend, String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.getBaseUrl() + path).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Idles until the condition holds, for up to 20 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !condition.call(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
        }
        idle();
    }

    /** The intent of the activity the given one starts next. */
    public static Intent awaitStarted(final Activity activity) throws Exception {
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The alert dialog shown next, and its message. */
    public static AlertDialog awaitDialog() throws Exception {
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static String messageOf(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The view, measured and laid out at 1080x5000 px. */
    public static <V extends View> V laidOut(V view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 5000);
        return view;
    }

    /** The row view at the adapter position of a laid-out list. */
    public static View row(RecyclerView list, int position) {
        return laidOut(list).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The position of a game in a schedule list. */
    public static int positionOf(RecyclerView list, String gameId) {
        GameAdapter adapter = (GameAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (((GameWrapper) adapter.getItem(i)).getId().equals(gameId)) {
                return i;
            }
        }
        throw new AssertionError("no game " + gameId);
    }

    /** The view of the shown fragment of the type. */
    public static View page(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                assertTrue(type.getSimpleName() + " shown", !fragment.isHidden());
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
