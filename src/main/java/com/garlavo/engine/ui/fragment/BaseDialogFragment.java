/*
 * Dialog fragment that runs the shared FragmentDelegate beside every lifecycle callback and
 * answers ComponentHost queries through it. Each callback calls super first and then the delegate.
 * The fragment is its own orientation listener. The delegate reports the initial orientation at
 * onActivityCreated and later changes from onConfigurationChanged to onOrientationChanged. That
 * method does nothing here until a subclass overrides it.
 */
package com.garlavo.engine.ui.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

public class BaseDialogFragment extends DialogFragment implements ComponentHost, FragmentDelegate.LevelListener {

    private FragmentDelegate delegate;

    public BaseDialogFragment() {
        super();
        // The delegate is built in the constructor, so it exists before any lifecycle callback
        // runs. The same object serves as both the wrapped fragment and the listener.
        delegate = new FragmentDelegate(this, this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        delegate.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        delegate.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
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
        // The delegate passes this on only when the new orientation differs from the last one it
        // delivered.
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
        // Returns this dialog fragment when it is an instance of cls, otherwise null.
        return delegate.findComponent(cls);
    }

    @Override
    public void onOrientationChanged(int orientation, boolean forceUpdate) {
    }

}
