package com.garlavo.lidom.ui.activity.impl;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.garlavo.app.core.ui.activity.AppGeoActivity;
import com.lidom.drsports.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.StandInBackend;

import static com.garlavo.lidom.ui.LaunchedApp.idle;
import static com.garlavo.lidom.ui.LaunchedApp.launch;
import static org.junit.Assert.assertTrue;

/**
 * The screens that the other screen tests only start: each one, opened as the app opens it, shows
 * its layout and the layout of the fragment it puts in its content frame.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenLayoutsTest {

    @Test
    public void eachScreenShowsItsLayout() throws Exception {
        StandInBackend backend = launch();
        shows(AppInfoActivity.class, new Intent(), R.id.app_info_list);
        shows(BrowserActivity.class, new Intent()
                .putExtra("com.garlavo.lidom.intent.extra.EXTRA_BROWSER_URL", backend.getBaseUrl() + "/pages/faq"), R.id.webview);
        shows(OrderInfoActivity.class, new Intent(), R.id.my_videos_title);
        shows(SignInActivity.class, new Intent(), R.id.login_password);
        shows(SubscribeActivity.class, new Intent().putExtra("FRAGMENTTAG", "SubscribeFragment"), R.id.subscribe_title);
        shows(SubscriptionActivity.class, new Intent(), R.id.subscription_now_button);
        shows(LidomPlayerActivity.class, new Intent(), R.id.lidom_video_controller);
        shows(AppGeoActivity.class, new Intent(), R.id.geo_message);
    }

    private static void shows(Class<? extends Activity> screen, Intent intent, int viewId) {
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        View view = activity.findViewById(viewId);
        assertTrue(screen.getSimpleName(), view != null && view.isShown());
    }
}
