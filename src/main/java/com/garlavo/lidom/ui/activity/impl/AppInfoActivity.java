/*
 * Shows the app-info screen. It places a new AppInfoFragment in the content frame, switches phones
 * to a theme without an action bar, and sets the localized title in upper case on the toolbar.
 */
package com.garlavo.lidom.ui.activity.impl;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.lidom.drsports.R;
import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.lidom.ui.activity.LidomBaseActivity;
import com.garlavo.lidom.ui.fragment.impl.AppInfoFragment;
import com.garlavo.lidom.util.DeviceUtils;

public class AppInfoActivity extends LidomBaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_app_info;
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        // The theme is chosen before the base creation step, because Android applies a theme only
        // to views inflated after it is set.
        if (DeviceUtils.isPhone(this)) {
            setTheme(R.style.AppTheme_NoActionBar);
        }
        super.onActivityCreate(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = AppInfoFragment.newInstance();
        ft.replace(R.id.content_frame, fragment);
        ft.commit();
        String message = AppConfig.Localization.MessageLookup.getMessage("nl.ui.appinfotitle");
        // A missing or empty lookup result becomes an empty title, so toUpperCase is never called
        // on null.
        setToolbarTitle(TextUtils.isEmpty(message) ? "" : message.toUpperCase());

    }
}
