/*
 * Drives an optional LoadingLayout with id loading_layout, showing it with a loading view while
 * content loads, or with an icon, message and retry text on failure. The fragment registers itself
 * as the layout's retry listener, so concrete subclasses must implement the retry handling. Every
 * method does nothing when the inflated layout has no such view.
 */
package com.garlavo.lidom.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.lidom.drsports.R;
import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.lidom.ui.widget.LoadingLayout;

public abstract class LidomContentFragment extends LidomBaseFragment implements LoadingLayout.RetryListener {

    private LoadingLayout loadingLayout;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the base class has bound views, so rootView is already set and findView can
        // search it.
        loadingLayout = findView(R.id.loading_layout);
        if (loadingLayout != null) {
            loadingLayout.setOnRetryListener(this);
        }
    }

    public void hideLoadingLayout() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    public void showLoadingLayout() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    public void showLoadingState() {
        // The layout is made visible before switching to its loading view, since a GONE layout
        // would show nothing.
        showLoadingLayout();
        if (loadingLayout != null) {
            loadingLayout.showLoading();
        }
    }

    public void showNetworkError() {
        // Uses the network-error icon with localized error and retry texts, through the same path
        // as showError.
        showErrorWithRetry(R.drawable.icon_network_error, AppConfig.Localization.MessageLookup.getString("nl.message.networkerrormsg"),
                AppConfig.Localization.MessageLookup.getString("nl.message.retry"));
    }

    public void showError(int iconResId, String error) {
        showErrorWithRetry(iconResId, error, AppConfig.Localization.MessageLookup.getString("nl.message.retry"));
    }

    /**
     * Each error helper ends here: the layout is made visible first, then told to show the icon,
     * message and retry text.
     */
    public void showErrorWithRetry(int iconResId, String error, String retryText) {
        showLoadingLayout();
        if (loadingLayout != null) {
            loadingLayout.showIconMessage(iconResId, error, retryText);
        }
    }
}
