/*
 * List fragment that forwards every lifecycle callback to a FragmentDelegate right after the
 * framework's own handling. The delegate keeps its lifecycle state and visibility in step and
 * tracks orientation. The fragment answers ComponentHost queries by delegation: findComponent
 * returns itself for a matching type. Orientation reports reach the empty onOrientationChanged
 * below.
 */
package com.garlavo.engine.ui.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;

public class BaseListFragment extends ListFragment implements ComponentHost, FragmentDelegate.LevelListener {

    private FragmentDelegate delegate;

    public BaseListFragment() {
        super();
        // The fragment serves as its own level listener, so overriding onOrientationChanged is the
        // only step needed to receive orientation updates.
        delegate = new FragmentDelegate(this, this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        delegate.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        delegate.onCreate(bundle);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        delegate.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Triggers the delegate's initial orientation report, which is always delivered because it
        // is not forced.
        delegate.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        delegate.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        delegate.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change is forwarded as a forced report, so an unchanged orientation is
        // not passed on again.
        delegate.onConfigurationChanged(newConfig);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        delegate.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause moves the delegate's state down one step and reports the list as invisible.
        delegate.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        delegate.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        delegate.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        delegate.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        delegate.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        delegate.onDetach();
    }

    @Override
    public boolean isReady() {
        return delegate.isReady();
    }

    @Override
    public <T> T findComponent(Class<T> cls) {
        // Yields this fragment when cls matches its class or a supertype, else null.
        return delegate.findComponent(cls);
    }

    @Override
    public void onOrientationChanged(int orientation, boolean forceUpdate) {
    }

}
