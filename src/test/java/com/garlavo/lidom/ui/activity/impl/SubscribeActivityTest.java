/*
 * Checks how a Google Play purchase ends up on an account, both in the app and at the backend that
 * launch() returns. setUp registers a new account for each test and waits for the billing client.
 * Each test then either buys from SubscribeActivity's package list, or calls buySignedOut to leave
 * a pending receipt and binds it through the IapBind screen, the sign-in form or a billing setup
 * call. Results are read from IapManager's pending order, from ApiManager's device link response,
 * and from hasSubscriptionAtBackend, which asks the backend directly. Billing is set to paid
 * inside a test and reset to unpaid after every test, so that setting does not carry over.
 */
package com.garlavo.lidom.ui.activity.impl;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.PlayBillingTesting;
import com.garlavo.app.core.application.manager.ApiManager;
import com.garlavo.iap.core.IapResult;
import com.garlavo.iap.core.listener.PurchaseListener;
import com.garlavo.iap.core.model.PurchasableItem;
import com.garlavo.iap.core.model.PurchaseType;
import com.garlavo.iap.core.model.Receipt;
import com.garlavo.lidom.application.managers.IapManager;
import com.garlavo.lidom.application.managers.SkuManager;
import com.garlavo.lidom.ui.fragment.impl.SignInFragment;
import com.lidom.drsports.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.StandInBackend;

import static com.garlavo.lidom.ui.LaunchedApp.PASSWORD;
import static com.garlavo.lidom.ui.LaunchedApp.await;
import static com.garlavo.lidom.ui.LaunchedApp.awaitStarted;
import static com.garlavo.lidom.ui.LaunchedApp.call;
import static com.garlavo.lidom.ui.LaunchedApp.idle;
import static com.garlavo.lidom.ui.LaunchedApp.launch;
import static com.garlavo.lidom.ui.LaunchedApp.page;
import static com.garlavo.lidom.ui.LaunchedApp.positionOf;
import static com.garlavo.lidom.ui.LaunchedApp.row;
import static com.garlavo.lidom.ui.LaunchedApp.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Buying a package and binding Google Play purchases to the account (jobs J19 to J21), against the
 * stand-in backend and the Google Play stand-in. Each test signs in a new account, so a granted
 * package stays with it.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscribeActivityTest {

    /**
     * Queried with call() to read account state without going through the app, so a test can tell
     * an app-side flag from a real grant.
     */
    private StandInBackend backend;
    private String user;

    @Before
    public void setUp() throws Exception {
        backend = launch();
        // nanoTime makes the name new on each run, so registration succeeds and no package granted
        // in an earlier test is already on the account.
        user = "buyer" + System.nanoTime() + "@example.com";
        // The reply must equal this exact JSON; a name that is already taken gets another code
        // (the backend answers usernameexists), and the test stops here.
        assertEquals("{\"code\":\"success\"}", call(backend, "/secure/register", "username=" + user + "&password=" + PASSWORD));
        // Purchases and the setup call below go through this client, so nothing may start before
        // it reports itself available.
        await(() -> IapManager.getBillingClient().isAvailable());
    }

    /**
     * PlayBillingTesting is set through static calls, so a setPaid in one test would still be on
     * in the next without this reset.
     */
    @After
    public void setUnpaid() {
        PlayBillingTesting.setUnpaid();
    }

    @Test
    public void unpaidPurchaseOfAListedPackageEndsUnpaid() throws Exception {
        signIn(user);
        SubscribeActivity subscribe = open(new Intent().putExtra("FRAGMENTTAG", "SubscribeFragment"));
        RecyclerView packages = packages(subscribe);
        // Of the stand-in's four packages, WEBPASS is not in mobileSupportSKUs.
        assertEquals(3, packages.getAdapter().getItemCount());
        // Rows 0 to 2 are all that the adapter holds, so this checks the name of every package
        // shown.
        for (int i = 0; i < 3; i++) {
            assertNotEquals("Web pass", ((TextView) row(packages, i).findViewById(R.id.item_subscribe_package_name)).getText().toString());
        }

        // Row 1 is picked here and in the paid test; idle() lets the click and the billing answer
        // run before the checks.
        row(packages, 1).findViewById(R.id.subscribe_select_button).performClick();
        idle();

        // The paid test waits for isFinishing, so a screen that stays open marks the purchase as
        // failed.
        assertFalse(subscribe.isFinishing());
        assertFalse(IapManager.getInstance().hasPendingOrder());
        assertFalse(ApiManager.getInstance().getDeviceLinkResponse().isHasSubscription());
        assertFalse(hasSubscriptionAtBackend());
    }

    @Test
    public void paidPurchaseIsBoundRelinksAndOpensTheGame() throws Exception {
        // Signing in first means the schedule that MainActivity loads is for an account without a
        // package, so game 1007 is locked.
        signIn(user);
        PlayBillingTesting.setPaid();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A locked game sends Watch to SubscriptionActivity; the started intent is kept so its
        // result can be handed back to main later.
        Intent noAccess = watch(main, "1007");
        assertEquals(SubscriptionActivity.class.getName(), noAccess.getComponent().getClassName());

        SubscribeActivity subscribe = open(new Intent().putExtra("FRAGMENTTAG", "SubscribeFragment"));
        row(packages(subscribe), 1).findViewById(R.id.subscribe_select_button).performClick();
        // The activity finishes only once the paid purchase has been handled, so the state checks
        // below wait on this.
        await(() -> subscribe.isFinishing());

        assertEquals(Activity.RESULT_OK, shadowOf(subscribe).getResultCode());
        assertTrue(hasSubscriptionAtBackend());
        assertTrue(ApiManager.getInstance().getDeviceLinkResponse().isHasSubscription());
        assertFalse(IapManager.getInstance().hasPendingOrder());
        // Hands RESULT_OK back to main for the access request that Watch made; main then has to
        // start the player, now that the account has a package.
        shadowOf(main).receiveResult(noAccess, Activity.RESULT_OK, null);
        assertEquals(LidomPlayerActivity.class.getName(), awaitStarted(main).getComponent().getClassName());
    }

    @Test
    public void aPendingOrderOpensIapBindWhoseButtonBindsIt() throws Exception {
        PlayBillingTesting.setPaid();
        buySignedOut();
        signIn(user);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent iapBind = watch(main, "1007");
        assertEquals(SubscribeActivity.class.getName(), iapBind.getComponent().getClassName());
        // The FRAGMENTTAG extra picks the fragment that SubscribeActivity shows; open() in the
        // other tests passes SubscribeFragment through the same extra.
        assertEquals("IapBindFragment", iapBind.getStringExtra("FRAGMENTTAG"));

        SubscribeActivity bind = open(iapBind);
        // The bind button alone must bind the pending receipt to the signed-in account and finish
        // with RESULT_OK.
        bind.findViewById(R.id.iapbind_bind_in).performClick();
        await(() -> bind.isFinishing());

        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        assertTrue(hasSubscriptionAtBackend());
    }

    @Test
    public void signingInRestoresAnOwnedSubscription() throws Exception {
        PlayBillingTesting.setPaid();
        buySignedOut();
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        idle();
        View page = page(signIn, SignInFragment.class);
        ((EditText) page.findViewById(R.id.login_username)).setText(user);
        ((EditText) page.findViewById(R.id.login_password)).setText(PASSWORD);
        page.findViewById(R.id.sign_in_button).performClick();

        // Both sides are awaited together: the backend grant and the relinked app state come after
        // the click, and either may arrive first.
        await(() -> hasSubscriptionAtBackend() && ApiManager.getInstance().getDeviceLinkResponse().isHasSubscription());
    }

    @Test
    public void billingSetupBindsAnOwnedPurchaseOfTheSignedInAccount() throws Exception {
        PlayBillingTesting.setPaid();
        buySignedOut();
        signIn(user);

        // The argument is null, so the outcome is read from the backend and IapManager state
        // rather than from a callback.
        IapManager.getBillingClient().setup(null);

        await(() -> hasSubscriptionAtBackend() && !IapManager.getInstance().hasPendingOrder());
    }

    /**
     * A Play purchase that nothing has bound yet: it is recorded as pending, as SubscribeFragment
     * does, while no account is signed in.
     */
    private void buySignedOut() throws Exception {
        // A one-slot array, because the anonymous listener cannot assign a local variable; the
        // await below watches the slot.
        final Receipt[] bought = {null};
        // The sku comes from SkuManager's rule for "monthly", the same mapping the app uses for
        // its packages.
        String sku = SkuManager.getInstance().getSkuRule("monthly");
        IapManager.getBillingClient().purchase(new PurchasableItem(sku, PurchaseType.SUBSCRIPTION), new PurchaseListener() {
            @Override
            public void onPurchaseFinished(PurchasableItem item, IapResult result, Receipt receipt) {
                IapManager.getInstance().addPurchaseOrder(receipt);
                bought[0] = receipt;
            }
        });
        // Ends only when a non-null receipt has been stored; the check below then requires that
        // receipt to be available, which needs paid billing.
        await(() -> bought[0] != null);
        assertTrue(bought[0].isAvailable());
    }

    private static SubscribeActivity open(Intent intent) {
        // setup() runs the activity through create, start and resume, and idle() lets the fragment
        // named in the intent load.
        SubscribeActivity activity = Robolectric.buildActivity(SubscribeActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static RecyclerView packages(SubscribeActivity subscribe) throws Exception {
        RecyclerView list = (RecyclerView) subscribe.findViewById(R.id.subscribe_package_list);
        // Right after open the list can still be empty, so this waits for a set adapter with at
        // least one row before rows are read.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    /**
     * Taps Watch on a game of today's schedule and answers the screen that opens.
     */
    private static Intent watch(MainActivity main, String gameId) throws Exception {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.schedule_list);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // positionOf finds the row of the game id in the schedule list; the clicked panel is the
        // row's Watch control.
        row(list, positionOf(list, gameId)).findViewById(R.id.left_first_button_panel).performClick();
        return awaitStarted(main);
    }

    private boolean hasSubscriptionAtBackend() throws Exception {
        // Each devicelink call with username and password signs in again (the backend makes a new
        // token and session), and the JSON text is searched for a true hasSubscription.
        return call(backend, "/secure/devicelink", "username=" + user + "&password=" + PASSWORD).contains("\"hasSubscription\":true");
    }
}
