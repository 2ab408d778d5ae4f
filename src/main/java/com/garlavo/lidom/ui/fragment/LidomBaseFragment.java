/*
 * Base fragment for content screens that inflates the subclass layout, binds ButterKnife fields
 * once the view exists and unbinds them when the view is destroyed. It also offers helpers for a
 * modal loading dialog with a localized default message, an optional progress bar, and starting
 * BrowserActivity with a URL and title. Component lookup falls back to FragmentLookup.findHost
 * when the base lookup finds nothing.
 */
package com.garlavo.lidom.ui.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.garlavo.android.nlwidgetkit.progressbar.NLProgressBar;
import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.engine.ui.fragment.BaseFragment;
import com.garlavo.engine.ui.lookup.FragmentLookup;
import com.garlavo.lidom.ui.activity.impl.BrowserActivity;
import com.garlavo.lidom.util.DialogUtils;

public abstract class LidomBaseFragment extends BaseFragment {

    protected View rootView;

    private Unbinder unbinder;

    protected abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens here rather than in onCreateView, so ButterKnife sees the view passed
        // in; the Unbinder is kept so onDestroyView can release the bindings.
        unbinder = ButterKnife.bind(this, view);
    }

    protected <T extends View> T findView(@IdRes int resId) {
        return rootView == null ? null : (T) rootView.findViewById(resId);
    }

    /**
     * Stays null unless a subclass assigns it, and while null both showProgressBar and
     * hideProgressBar do nothing.
     */
    protected NLProgressBar progressBar;

    public ProgressDialog showDefaultLoadingDialog() {
        return showLoadingDialog(false);
    }

    public ProgressDialog showLoadingDialog(boolean cancelable) {
        return createLoadingDialog(null, cancelable);
    }

    /**
     * showDefaultLoadingDialog and showLoadingDialog both end here with a null message, which is
     * replaced by the localized loading text; the dialog from DialogUtils is returned so the
     * caller can dismiss it.
     */
    public ProgressDialog createLoadingDialog(String message, boolean cancelable) {
        if (message == null) {
            message = AppConfig.Localization.MessageLookup.getString("nl.player.loading");
        }
        return DialogUtils.showProgressDialog(getActivity(), message, cancelable);
    }

    protected void openBrowser(String url, String title) {
        Intent intent = new Intent(getActivity(), BrowserActivity.class);
        // The URL and title travel under these extra keys, which must match the keys the browser
        // screen reads.
        intent.putExtra("com.garlavo.lidom.intent.extra.EXTRA_BROWSER_URL", url);
        intent.putExtra("com.garlavo.lidom.intent.extra.EXTRA_BROWSER_TITLE", title);
        startActivity(intent);
    }

    public void showProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgressBar() {
        if (progressBar != null) {
            // INVISIBLE keeps the bar's space in the layout, so hiding it does not shift
            // neighbouring views.
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public <T> T findComponent(Class<T> clazz) {
        T component = super.findComponent(clazz);
        return component == null ? FragmentLookup.findHost(this, clazz) : component;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null when onViewCreated never ran for this fragment, so there are no bindings to
        // release.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
