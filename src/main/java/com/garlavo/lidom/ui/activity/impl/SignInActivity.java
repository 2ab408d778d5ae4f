/*
 * Runs the sign-in, forgot-password and create-account pages in one screen. All three fragments
 * are added to the same content frame once and switched with show and hide transactions, each
 * switch showing one page and hiding the other two. Each switch also sets the toolbar icon and
 * title text and starts that page's analytics. Listeners on the sign-in page lead to the other two
 * pages, and the toolbar home button or back returns from either of them to sign-in before the
 * default handling closes the screen.
 */
package com.garlavo.lidom.ui.activity.impl;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.TextView;

import com.lidom.drsports.R;
import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.lidom.ui.activity.LidomBaseActivity;
import com.garlavo.lidom.ui.fragment.impl.RegisterFragment;
import com.garlavo.lidom.ui.fragment.impl.ForgotPasswordFragment;
import com.garlavo.lidom.ui.fragment.impl.SignInFragment;
import com.garlavo.lidom.util.AnalyticsTracker;
import com.garlavo.lidom.util.DeviceUtils;

public class SignInActivity extends LidomBaseActivity {

    private SignInFragment signInFragment;
    private ForgotPasswordFragment forgotPasswordFragment;
    private RegisterFragment createAccountFragment;
    /**
     * Bundle set as the forgot-password page's arguments; showForgotPassword writes the typed user
     * name into this same object.
     */
    private Bundle fragmentArgs;
    /**
     * Toolbar title view, found once during creation and reused by every page switch.
     */
    private TextView titleView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sign_in;
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        // The theme is set before the base creation step so that it applies to the views inflated
        // afterwards.
        if (DeviceUtils.isPhone(this)) {
            setTheme(R.style.AppTheme_NoActionBar);
        }
        super.onActivityCreate(savedInstanceState);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // A recreated screen drops its restored pages for the new ones below, which carry the
        // listeners.
        for (Fragment fragment : fm.getFragments()) {
            ft.remove(fragment);
        }
        signInFragment = new SignInFragment();
        forgotPasswordFragment = new ForgotPasswordFragment();
        createAccountFragment = new RegisterFragment();
        fragmentArgs = new Bundle();
        // Starts with an empty user name so the key exists before any name has been typed.
        fragmentArgs.putString("com.garlavo.lidom.intent.extra.EXTRA_USER_NAME", "");
        forgotPasswordFragment.setArguments(fragmentArgs);
        signInFragment.setForgotPasswordListener(new SignInFragment.ForgotPasswordListener() {
            @Override
            public void onForgotPassword(String userName) {
                showForgotPassword(userName);
            }
        });
        signInFragment.setCreateAccountListener(new SignInFragment.CreateAccountListener() {
            @Override
            public void onCreateAccount() {
                showCreateAccount();
            }
        });
        // All three pages share the container; the show and hide calls just below decide which one
        // the user sees.
        ft.add(R.id.content_frame, forgotPasswordFragment);
        ft.add(R.id.content_frame, signInFragment);
        ft.add(R.id.content_frame, createAccountFragment);
        ft.show(signInFragment);
        ft.hide(forgotPasswordFragment);
        ft.hide(createAccountFragment);
        // Allowing state loss keeps the commit from being rejected after the state was saved; the
        // change may then not survive recreation.
        ft.commitAllowingStateLoss();

        // The sign-in page uses a close icon; the other two pages switch to a back icon.
        toolbar.setNavigationIcon(R.drawable.icon_toolbar_close_selector);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The built-in title is turned off because page titles go into the custom
            // toolbar_title view.
            actionBar.setDisplayShowTitleEnabled(false);
        }

        titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        titleView.setText(AppConfig.Localization.MessageLookup.getMessage("nl.p.account.signintitle"));

        // Analytics for the first page start here, as showSignIn does on later returns.
        AnalyticsTracker.startSignInPage();
    }

    private void showSignIn() {
        toolbar.setNavigationIcon(R.drawable.icon_toolbar_close_selector);
        titleView.setText(AppConfig.Localization.MessageLookup.getMessage("nl.p.account.signintitle"));
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.show(signInFragment);
        ft.hide(forgotPasswordFragment);
        ft.hide(createAccountFragment);
        ft.commitAllowingStateLoss();

        AnalyticsTracker.startSignInPage();
    }

    private void showForgotPassword(String userName) {
        // The name from the sign-in page is written before the page is shown, even when it is
        // null.
        fragmentArgs.putString("com.garlavo.lidom.intent.extra.EXTRA_USER_NAME", userName);
        toolbar.setNavigationIcon(R.drawable.icon_toolbar_back_selector);
        titleView.setText(AppConfig.Localization.MessageLookup.getMessage("nl.p.account.forgottitle"));

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.show(forgotPasswordFragment);
        ft.hide(signInFragment);
        ft.hide(createAccountFragment);
        ft.commitAllowingStateLoss();

        AnalyticsTracker.startForgotPasswordPage();
    }

    /**
     * Switches to the create-account page with a back icon.
     */
    private void showCreateAccount() {
        toolbar.setNavigationIcon(R.drawable.icon_toolbar_back_selector);
        titleView.setText(AppConfig.Localization.MessageLookup.getMessage("nl.p.createaccount.title"));

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.hide(signInFragment);
        ft.hide(forgotPasswordFragment);
        ft.show(createAccountFragment);
        ft.commitAllowingStateLoss();

        AnalyticsTracker.startRegisterPage();
    }

    @Override
    protected int getNavigationIconRes() {
        // Matches the close icon that the sign-in page sets on the toolbar.
        return R.drawable.icon_toolbar_close_selector;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // On either secondary page, home returns to sign-in and counts as handled; on the
                // sign-in page it falls through to the base behaviour.
                if ((forgotPasswordFragment != null && !forgotPasswordFragment.isHidden())
                        || (createAccountFragment != null && !createAccountFragment.isHidden())) {
                    showSignIn();
                } else {
                    handled = super.onOptionsItemSelected(item);
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        // Back follows the same rule as the home button.
        if ((forgotPasswordFragment != null && !forgotPasswordFragment.isHidden())
                || (createAccountFragment != null && !createAccountFragment.isHidden())) {
            showSignIn();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // Sign-in page tracking is stopped after the base teardown.
        AnalyticsTracker.stopSignInPage();
    }

}
