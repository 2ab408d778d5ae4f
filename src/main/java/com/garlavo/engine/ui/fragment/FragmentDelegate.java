/*
 * Lifecycle logic shared by the base fragment classes, which call into it after super. It moves a
 * VisibilityTracker through a ladder of states: create and stop set 1, start and pause set 2,
 * resume sets 3, destroy sets 0. It reports visible and invisible transitions to a
 * VisibilityHelper. It also tracks the screen orientation, telling the LevelListener of the
 * initial value and of later changes.
 */
package com.garlavo.engine.ui.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.garlavo.engine.ui.state.VisibilityTracker;
import com.garlavo.toolkit.ui.visibility.VisibilityHelper;

/**
 * 用于封装Fragment常用的生命周期和事件监听的实现
 */
public class FragmentDelegate implements ComponentHost {

    protected final Fragment fragment;

    private final VisibilityTracker stateManager;

    private final VisibilityHelper visibilityHelper;

    private final LevelListener listener;

    /**
     * Last orientation delivered to the listener. It starts at 0 and is compared only for forced
     * updates.
     */
    private int currentOrientation;

    public FragmentDelegate(Fragment fragment, LevelListener listener) {
        this.fragment = fragment;
        this.listener = listener;
        stateManager = new VisibilityTracker();
        visibilityHelper = new VisibilityHelper();
    }

    public void onAttach(Activity activity) {
    }

    public void onCreate(Bundle bundle) {
        stateManager.setState(1);
        visibilityHelper.onCreate();
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        // Not forced, so this first report always reaches the listener and sets currentOrientation
        // from the current configuration.
        notifyOrientationChanged(fragment.getResources().getConfiguration().orientation, false);
    }

    public void onStart() {
        stateManager.setState(2);
    }

    public void onResume() {
        stateManager.setState(3);
        visibilityHelper.onVisible();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        notifyOrientationChanged(newConfig.orientation, true);
    }

    /**
     * Hide and show map onto the helper's invisible and visible calls, alongside the reports made
     * at pause and resume.
     */
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            visibilityHelper.onInvisible();
        } else {
            visibilityHelper.onVisible();
        }
    }

    public void onPause() {
        stateManager.setState(2);
        visibilityHelper.onInvisible();
    }

    public void onStop() {
        stateManager.setState(1);
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
        stateManager.setState(0);
        visibilityHelper.onDestroy();
    }

    public void onDetach() {
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public <T> T findComponent(Class<T> cls) {
        // Answers with the wrapped fragment only when it is an instance of cls. For example, a
        // BaseFragment subclass is returned for BaseFragment.class; anything else gives null.
        return cls.isAssignableFrom(fragment.getClass()) ? (T) fragment : null;
    }

    /**
     * Example: with current 1, a forced update with orientation 1 is dropped, while a forced update
     * with orientation 2 is passed on and stored.
     */
    protected void notifyOrientationChanged(int orientation, boolean forceUpdate) {
        // 配置变化时只在方向改变后才通知
        if (!forceUpdate || currentOrientation != orientation) {
            currentOrientation = orientation;
            if (listener != null) {
                listener.onOrientationChanged(orientation, forceUpdate);
            }
        }
    }

    public static interface LevelListener {

        public void onOrientationChanged(int orientation, boolean forceUpdate);

    }

}
