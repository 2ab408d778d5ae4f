package com.garlavo.lidom.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.garlavo.app.core.application.manager.ApiManager;
import com.garlavo.app.core.application.manager.LaunchStageManager;
import com.garlavo.app.core.support.ServiceCallback;
import com.garlavo.engine.application.config.StartupState;
import com.garlavo.services.response.NLSDeviceLinkResponse;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import backend.StandInBackend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * For screen tests: the app once its launch stages have loaded the stand-in backend's config and
 * menu, and waiting on the main looper for answers from it.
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

    /** Signs the demo user in, as the sign-in screen does. */
    public static void signIn() throws Exception {
        ApiManager.getInstance().linkDevice(USER, PASSWORD, new ServiceCallback<NLSDeviceLinkResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }

            @Override
            public void onResponse(NLSDeviceLinkResponse response) {
            }
        });
        await(() -> ApiManager.getInstance().isDeviceLinked());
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

    /** The row view at the adapter position of a laid-out list. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
