package com.garlavo.lidom.ui.fragment.impl;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lidom.drsports.R;
import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.lidom.ui.fragment.LidomBaseFragment;

/**
 * The "link account" page, shown while a Google Play purchase is not yet bound to the account.
 * Its bind button hands the work to the host's {@link IapBindPresenter}.
 */
public class IapBindFragment extends LidomBaseFragment {

    /**
     * Implemented by the host activity.
     */
    public interface IapBindPresenter {

        /**
         * Shows that a bind is running.
         */
        void bindAccount();

        /**
         * Binds the pending purchase to the account.
         */
        void setBindEnabled(boolean bindSuccess);
    }

    @BindView(R.id.subscription_required)
    TextView mBindTitelText;

    @BindView(R.id.subscription_description)
    TextView mBindDescriptionText;

    @BindView(R.id.iapbind_bind_in)
    Button mBindInButton;

    private IapBindPresenter presenter;

    public static IapBindFragment newInstance() {
        return new IapBindFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_iap_bind;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        presenter = findComponent(IapBindPresenter.class);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        presenter = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBindTitelText.setText(AppConfig.Localization.MessageLookup.getMessage("nl.p.landing.linkaccount.title"));
        mBindDescriptionText.setText(AppConfig.Localization.MessageLookup.getMessage("nl.p.landing.linkaccount.content"));
        mBindInButton.setText(AppConfig.Localization.MessageLookup.getMessage("nl.p.landing.linkaccount.bind"));
    }

    @OnClick(R.id.iapbind_bind_in)
    void onIapBindClick() {
        if (presenter != null) {
            presenter.bindAccount();
            presenter.setBindEnabled(true);
        }
    }
}
