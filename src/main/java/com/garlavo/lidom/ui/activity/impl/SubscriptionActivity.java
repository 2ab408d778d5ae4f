package com.garlavo.lidom.ui.activity.impl;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.lidom.drsports.R;
import com.garlavo.lidom.ui.activity.LidomBaseActivity;
import com.garlavo.lidom.ui.fragment.impl.SubscriptionFragment;

public class SubscriptionActivity extends LidomBaseActivity {

    @Override
    public void onActivityCreate(Bundle savedInstanceState)
    {
        super.onActivityCreate(savedInstanceState);
        // A recreated screen keeps its restored SubscriptionFragment. Otherwise a new one is added;
        // show() in the same commit makes it visible.
        if (savedInstanceState != null) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        SubscriptionFragment subscriptionFragment= SubscriptionFragment.newInstance();
        ft.add(R.id.content_frame, subscriptionFragment);
        ft.show(subscriptionFragment);
        ft.commit();
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_subscription;
    }
}
