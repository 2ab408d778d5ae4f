/*
 * Opens BrowserActivity and SubscriptionActivity with the intents built here and checks that a
 * known view of each is shown, and that a recreated SubscriptionActivity holds one fragment.
 */
package com.garlavo.lidom.ui.activity.impl;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lidom.drsports.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.StandInBackend;

import static com.garlavo.lidom.ui.LaunchedApp.idle;
import static com.garlavo.lidom.ui.LaunchedApp.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The screens that no other screen test opens: each one, opened as the app opens it, shows its
 * layout and the layout of the fragment it puts in its content frame.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenLayoutsTest {

    @Test
    public void eachScreenShowsItsLayout() throws Exception {
        StandInBackend backend = launch();
        // BrowserActivity takes its page from the EXTRA_BROWSER_URL extra, here the backend's FAQ
        // page.
        shows(BrowserActivity.class, new Intent()
                .putExtra("com.garlavo.lidom.intent.extra.EXTRA_BROWSER_URL", backend.getBaseUrl() + "/pages/faq"), R.id.webview);
        shows(SubscriptionActivity.class, new Intent(), R.id.subscription_now_button);
    }

    @Test
    public void recreatedSubscriptionKeepsOnePage() throws Exception {
        launch();
        SubscriptionActivity activity = Robolectric.buildActivity(SubscriptionActivity.class).setup().recreate().get();
        idle();
        // Must be exactly one fragment after recreate(); a page added again by the new instance
        // would make two.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }

    private static void shows(Class<? extends Activity> screen, Intent intent, int viewId) {
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        View view = activity.findViewById(viewId);
        // The screen's simple name is the failure message; the view must exist and be shown.
        assertTrue(screen.getSimpleName(), view != null && view.isShown());
    }
}
