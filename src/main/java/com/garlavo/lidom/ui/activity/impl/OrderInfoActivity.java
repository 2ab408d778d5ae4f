/*
 * Shows the order history. A new OrderInfoFragment goes into the content frame, the toolbar gets
 * the localized order-history title, and phones use the theme without an action bar.
 */
package com.garlavo.lidom.ui.activity.impl;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lidom.drsports.R;
import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.lidom.ui.activity.LidomBaseActivity;
import com.garlavo.lidom.ui.fragment.impl.OrderInfoFragment;
import com.garlavo.lidom.util.DeviceUtils;

public class OrderInfoActivity extends LidomBaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_info;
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
        OrderInfoFragment fragment = OrderInfoFragment.newInstance();
        ft.replace(R.id.content_frame, fragment);
        ft.commit();
        // The title is passed exactly as looked up, with no upper-casing and no fallback to an
        // empty string.
        setToolbarTitle(AppConfig.Localization.MessageLookup.getMessage("nl.p.menu.orderhistory"));
    }

}
