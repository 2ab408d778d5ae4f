/*
 * Shows a single web page full screen. The title and URL come from intent extras, a
 * BrowserFragment built for that URL replaces the content frame, and the title goes on the
 * toolbar.
 */
package com.garlavo.lidom.ui.activity.impl;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lidom.drsports.R;
import com.garlavo.lidom.ui.activity.LidomBaseActivity;
import com.garlavo.lidom.ui.fragment.impl.BrowserFragment;

public class BrowserActivity extends LidomBaseActivity {
    private String title;

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        Intent intent = getIntent();
        // getStringExtra returns null for an absent extra, and that null is passed on to the
        // toolbar and the fragment factory as is.
        title = intent.getStringExtra("com.garlavo.lidom.intent.extra.EXTRA_BROWSER_TITLE");
        String url = intent.getStringExtra("com.garlavo.lidom.intent.extra.EXTRA_BROWSER_URL");
        loadUrl(url);
        setToolbarTitle(title);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_browser;
    }

    private void loadUrl(String url) {
        Fragment fragment = BrowserFragment.newInstance(url, false);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.content_frame, fragment);
        // Allowing state loss lets the swap go through even after the activity's state was saved;
        // such a change may then not survive recreation.
        ft.commitAllowingStateLoss();
    }
}
