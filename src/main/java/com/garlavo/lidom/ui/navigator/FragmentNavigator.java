package com.garlavo.lidom.ui.navigator;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.lidom.drsports.R;
import com.garlavo.engine.application.data.MenuItem2;
import com.garlavo.lidom.ui.fragment.impl.AppInfoFragment;
import com.garlavo.lidom.ui.fragment.impl.BrowserFragment;
import com.garlavo.lidom.ui.fragment.impl.ScheduleFragment;
import com.garlavo.lidom.ui.fragment.impl.VideosFragment;

/**
 * Maps menu items to their section fragments and shows them in the host's content_frame.
 */
public class FragmentNavigator {

    private FragmentManager fragmentManager;
    private NavigatorListener listener;

    public FragmentNavigator(FragmentActivity activity, FragmentManager fragmentManager, NavigatorListener listener) {
        this.fragmentManager = fragmentManager;
        this.listener = listener;
    }

    public Fragment resolveFragment(MenuItem2 item) {
        return resolveFragment(item, null);
    }

    /**
     * Gives the section fragment for the item's kind, or null for a kind with no section. The
     * fragment always has an arguments Bundle, holding args when they are given.
     */
    public Fragment resolveFragment(MenuItem2 item, Bundle args) {
        final String type = item == null ? null : item.getType();
        final Fragment fragment;
        if ("kSchedule".equals(type)) {
            fragment = new ScheduleFragment();
        } else if ("kOndemand".equals(type)) {
            fragment = new VideosFragment();
        } else if ("kWebview".equals(type)) {
            fragment = BrowserFragment.newInstance(item.getParam("url"), false);
        } else if ("kAppInfo".equals(type)) {
            fragment = AppInfoFragment.newInstance();
        } else {
            return null;
        }
        Bundle arguments = fragment.getArguments() == null ? new Bundle() : fragment.getArguments();
        if (args != null) {
            arguments.putAll(args);
        }
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Replaces the shown section; the title is kept as the fragment's tag.
     */
    public void showFragment(Fragment fragment, String title) {
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, fragment, title)
                .commitAllowingStateLoss();
    }

    /**
     * Pops a section pushed on the back stack. False when there is none, so the host closes.
     */
    public boolean handleBackPressed() {
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            return true;
        }
        return false;
    }

    /**
     * The fragment manager has restored the shown section itself; when none came back, the host is
     * told to reset its menu.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (fragmentManager.findFragmentById(R.id.content_frame) == null && listener != null) {
            listener.onMenuReset();
        }
    }

    public void release() {
        listener = null;
    }

    public interface NavigatorListener {
        void onMenuReset();
    }
}
