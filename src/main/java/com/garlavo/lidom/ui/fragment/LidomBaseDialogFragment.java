/*
 * Base dialog fragment that inflates the layout a subclass names through getLayoutId into
 * rootView, and widens component lookup beyond the base class. Subclasses supply only the layout
 * id, and findView works only after onCreateView has set rootView.
 */
package com.garlavo.lidom.ui.fragment;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.engine.ui.fragment.BaseDialogFragment;
import com.garlavo.engine.ui.lookup.FragmentLookup;

public abstract class LidomBaseDialogFragment extends BaseDialogFragment {

    protected View rootView;

    protected abstract int getLayoutId();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    /**
     * Returns null before onCreateView runs; the unchecked cast means a wrong target type fails
     * with a ClassCastException where the caller assigns the result.
     */
    protected <T extends View> T findView(@IdRes int resId) {
        return rootView == null ? null : (T) rootView.findViewById(resId);
    }

    @Override
    public <T> T findComponent(Class<T> clazz) {
        // The base lookup is asked first, and FragmentLookup.findHost is tried only when it yields
        // null, so a component found by the base class always wins.
        T component = super.findComponent(clazz);
        return component == null ? FragmentLookup.findHost(this, clazz) : component;
    }
}
