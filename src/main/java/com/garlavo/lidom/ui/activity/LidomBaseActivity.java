/*
 * Sets up each screen in onActivityCreate, which inflates the layout, registers session, geo and
 * API listeners, binds views, configures an optional toolbar and creates a DeviceLinkManager;
 * onActivityDestroy undoes each of these. When ApiManager reports a subscription status, a resumed
 * screen shows a session-timeout dialog. A screen that is not resumed sets a static flag instead,
 * and the next resume of any screen clears it and starts device linking. The dialog's positive
 * button signs in by linking the stored device, and the negative button calls load, which ends the
 * session. Activity results and permission results are also forwarded to the billing client.
 */
package com.garlavo.lidom.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.lidom.drsports.R;
import com.garlavo.android.nlwidgetkit.progressbar.NLProgressBar;
import com.garlavo.app.core.application.manager.ApiManager;
import com.garlavo.app.core.application.manager.DeviceManager;
import com.garlavo.app.core.application.manager.SessionManager;
import com.garlavo.app.core.request.ServiceRequest;
import com.garlavo.app.core.support.ServiceCallback;
import com.garlavo.app.core.tracking.UiUtils;
import com.garlavo.app.core.ui.activity.AppGeoActivity;
import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.engine.ui.activity.BaseActionBarActivity;
import com.garlavo.lidom.application.managers.IapManager;
import com.garlavo.lidom.devicelink.DeviceLinkManager;
import com.garlavo.lidom.ui.widget.callbacks.Loadable;
import com.garlavo.lidom.util.DialogUtils;
import com.garlavo.services.bean.NLSFailedgeoInfo;
import com.garlavo.services.response.NLSDeviceLinkResponse;
import com.garlavo.services.response.NLSEndSessionResponse;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Base screen that wires the toolbar, session, geo and API listeners and the device-link prompt;
 * subclasses supply the layout through getLayoutId.
 */
public abstract class LidomBaseActivity extends BaseActionBarActivity implements ApiManager.ApiListener, Loadable {
    /**
     * Null when the layout has no R.id.toolbar, so subclasses must check it before use.
     */
    protected Toolbar toolbar;
    protected TextView toolbarTitle;
    private Unbinder unbinder;
    private DeviceLinkManager deviceLinkManager;
    /**
     * Stays null unless a subclass assigns it, and showProgress and hideProgress do nothing while
     * it is null.
     */
    protected NLProgressBar progressBar;
    /**
     * The session dialog last shown; onSubscriptionStatus checks it so that a second dialog is not
     * stacked on one that is still showing.
     */
    private AlertDialog linkDialog;
    /**
     * The link request in flight. It is cancelled before a new one is sent and when the activity
     * is destroyed.
     */
    private Request<NLSDeviceLinkResponse> linkRequest;

    // Set while the activity is not resumed; handled on the next onResume.
    private static boolean linkDialogPending;

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        // The layout must be set first, because ButterKnife.bind and findViewById below look up
        // views inside it.
        setContentView(getLayoutId());
        DeviceManager.getInstance().lockOrientation(this);
        // These three listeners are removed in onActivityDestroy; keep the pairs matched so the
        // singletons hold no destroyed activity.
        SessionManager.getInstance().addListener(sessionRefreshListener);
        ServiceRequest.addGeoObserver(geoFailureListener);
        ApiManager.getInstance().addListener(this);

        unbinder = ButterKnife.bind(this);
        toolbar = (Toolbar) findViewById(getToolbarId());
        if (toolbar != null) {
            toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
            // Must run before setUpToolbar, which reads getSupportActionBar.
            setSupportActionBar(toolbar);
            // setUpToolbar dereferences toolbar, so it runs only when the layout has one.
            setUpToolbar();
        }
        // Released in onActivityDestroy.
        deviceLinkManager = new DeviceLinkManager(getApplicationContext(), deviceLinkListener);
    }

    /**
     * The flag is cleared before linking starts, so one deferred prompt leads to at most one link
     * attempt. This relies on deviceLinkManager having been created in onActivityCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (linkDialogPending) {
            linkDialogPending = false;
            if (!deviceLinkManager.isLinking()) {
                deviceLinkManager.start();
            }
        }
    }

    private int getToolbarId() {
        return R.id.toolbar;
    }

    protected abstract int getLayoutId();

    private void setUpToolbar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        // An override that returns 0 or a negative value leaves the toolbar with no navigation
        // icon.
        int iconId = getNavigationIconRes();
        if (iconId > 0) {
            toolbar.setNavigationIcon(iconId);
        }
        // Starts with an empty title until a subclass sets one.
        setToolbarTitle(null);
    }

    protected int getNavigationIconRes() {
        return R.drawable.icon_toolbar_back_selector;
    }

    /**
     * The text is upper-cased, and null shows as an empty title in both places.
     */
    protected void setToolbarTitle(String title) {
        // For example, "Scores" becomes "SCORES"; toUpperCase with no argument uses the device's
        // default locale.
        if (title != null) {
            title = title.toUpperCase();
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title == null ? "" : title);
        }
        if (toolbarTitle != null) {
            toolbarTitle.setText(title == null ? "" : title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button is handled; any other item returns false and is left unconsumed.
        switch (item.getItemId()) {
            case android.R.id.home:
                return handleHomeUp();
        }
        return false;
    }

    /**
     * The default closes the screen; subclasses override this to change what Up does.
     */
    protected boolean handleHomeUp() {
        finish();
        return true;
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        SessionManager.getInstance().removeListener(sessionRefreshListener);
        ServiceRequest.removeGeoObserver(geoFailureListener);
        // Cancelling the pending link request keeps Volley from calling back into this destroyed
        // activity.
        deviceLinkManager.release();
        if (linkRequest != null) {
            linkRequest.cancel();
            linkRequest = null;
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
        ApiManager.getInstance().removeListener(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its font settings to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Any login change drops a deferred prompt, so a stale one does not start linking on the next
     * resume. The loggedIn value is not used.
     */
    @Override
    public void onLoginStateChanged(boolean loggedIn) {
        linkDialogPending = false;
    }

    /**
     * The status value is ignored; every call acts the same way. While linking is already running
     * nothing happens. For example, a call while paused sets the flag, and the next onResume
     * starts linking directly rather than showing this dialog.
     */
    @Override
    public void onSubscriptionStatus(int status) {
        if (!deviceLinkManager.isLinking()) {
            if(!isActivityResumed()) {
                linkDialogPending = true;
            } else if (linkDialog == null || !linkDialog.isShowing()) {
                linkDialog = DialogUtils.showSessionTimeoutDialog(this, onLinkDialogPositive, onLinkDialogNegative);
                linkDialogPending = false;
            }
        }
    }

    /**
     * Clears both the flag and the dialog reference before signing in, so a later status call can
     * show a new dialog.
     */
    private final DialogInterface.OnClickListener onLinkDialogPositive = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            LidomBaseActivity.linkDialogPending = false;
            linkDialog = null;
            startSignIn();
        }
    };

    /**
     * Here the negative choice runs load, which ends the session on the server.
     */
    private final DialogInterface.OnClickListener onLinkDialogNegative = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            LidomBaseActivity.linkDialogPending = false;
            linkDialog = null;
            load();
        }
    };

    /**
     * Receives the results of linking that onResume started.
     */
    private final DeviceLinkManager.DeviceLinkListener deviceLinkListener = new DeviceLinkManager.DeviceLinkListener() {
        @Override
        public void onLinkSucceeded(NLSDeviceLinkResponse resp) {
            Toast.makeText(LidomBaseActivity.this, AppConfig.Localization.MessageLookup.getMessage("nl.core.devicelinking.loginsuccess"), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onLinkFailed(NLSDeviceLinkResponse resp) {
            // As when a sign-in from the prompt fails, nothing is shown; the next session check
            // that finds the session lost prompts again.
        }
    };

    /**
     * On session timeout the screen restarts itself with the intent it was opened with.
     */
    private final SessionManager.SessionListener sessionRefreshListener = new SessionManager.SessionListener() {
        @Override
        public void onSessionTimeout(SessionManager manager) {
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }
    };

    /**
     * The geo screen opens only if this activity is resumed, but the activity finishes in either
     * case.
     */
    private final ServiceRequest.GeoFailObserver geoFailureListener = new ServiceRequest.GeoFailObserver() {
        @Override
        public void onGeoFailed(NLSFailedgeoInfo info) {
            if (LidomBaseActivity.this.isActivityResumed()) {
                LidomBaseActivity.this.startActivity(AppGeoActivity.createIntent(LidomBaseActivity.this, info));
            }
            LidomBaseActivity.this.finish();
        }
    };

    /**
     * Each path through the request closes the progress dialog: a network error, a null or failed
     * response, and success, which also shows a toast. Any earlier link request is cancelled
     * first, so only one callback can close the dialog.
     */
    protected void startSignIn() {
        runTask(121, new Runnable() {
            @Override
            public void run() {
                final ProgressDialog progress = DialogUtils.showProgressDialog(
                        LidomBaseActivity.this,
                        AppConfig.Localization.MessageLookup.getMessage("nl.p.account.signingin"),
                        false
                );
                if (linkRequest != null) {
                    linkRequest.cancel();
                    linkRequest = null;
                }
                linkRequest = ApiManager.getInstance().linkStoredDevice(new ServiceCallback<NLSDeviceLinkResponse>() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progress.dismiss();
                    }

                    @Override
                    public void onResponse(NLSDeviceLinkResponse response) {
                        if (response == null || !response.isSuccess()) {
                            progress.dismiss();
                        } else {
                            progress.dismiss();
                            Toast.makeText(LidomBaseActivity.this, AppConfig.Localization.MessageLookup.getMessage("nl.core.devicelinking.loginsuccess"), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // Without a stored token no request is sent, so the progress closes here.
                if (linkRequest == null) {
                    progress.dismiss();
                }
            }
        });
    }

    @Override
    public void load() {
        // Despite its name, load signs the user out. Both the error path and the success path
        // close the progress dialog, then show a failure message or a long success toast.
        runTask(55, new Runnable() {
            @Override
            public void run() {
                final ProgressDialog progress = DialogUtils.showProgressDialog(
                        LidomBaseActivity.this,
                        AppConfig.Localization.MessageLookup.getMessage("nl.p.account.signingout"),
                        false
                );
                ApiManager.getInstance().endSession(new ServiceCallback<NLSEndSessionResponse>() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progress.dismiss();
                        UiUtils.showMessage(LidomBaseActivity.this,
                                AppConfig.Localization.MessageLookup.getMessage("nl.message.signoutfailed"));
                    }

                    @Override
                    public void onResponse(NLSEndSessionResponse response) {
                        progress.dismiss();
                        Toast.makeText(LidomBaseActivity.this, AppConfig.Localization.MessageLookup.getMessage("nl.message.signoutsuccess"), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    public void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        if (progressBar != null) {
            // INVISIBLE keeps the bar's layout space, so nearby views do not shift when it hides.
            progressBar.setVisibility(View.INVISIBLE);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after super so the billing client also sees results for its own purchase
        // flows.
        IapManager.getBillingClient().getActivityCallbacks().onActivityResult(this, requestCode, resultCode, data);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded to the billing client in the same way as activity results.
        IapManager.getBillingClient().getActivityCallbacks().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
