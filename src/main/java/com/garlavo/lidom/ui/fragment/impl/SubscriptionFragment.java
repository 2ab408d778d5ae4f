/*
 * Shows the subscription-required screen with localized texts and lets the user either close it or
 * go on to SubscribeActivity. Both close controls end the host activity with RESULT_CANCELED. The
 * subscribe button opens SubscribeActivity with request code 300. Only a RESULT_OK answer to that
 * code is passed on as this activity's result before it finishes; any other answer leaves the
 * screen open.
 */
package com.garlavo.lidom.ui.fragment.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lidom.drsports.R;
import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.lidom.ui.activity.impl.SubscribeActivity;
import com.garlavo.lidom.ui.fragment.LidomBaseFragment;

public class SubscriptionFragment extends LidomBaseFragment {
    @BindView(R.id.subscription_back_image)
    ImageView mBackImage;

    @BindView(R.id.subscription_close_panel)
    LinearLayout mClosePanel;

    @BindView(R.id.subscription_close)
    ImageButton mCloseButton;

    @BindView(R.id.subscription_required)
    TextView mSubsRequiredTex;

    @BindView(R.id.subscription_description)
    TextView mSubsDescriptionTex;

    @BindView(R.id.subscription_now_button)
    Button mSubsNowButton;

    @BindView(R.id.already_purchased)
    TextView mAlreadyPurchasedTex;

    @BindView(R.id.restore_purchase)
    TextView mRestorePurchaseTex;

    public static SubscriptionFragment newInstance() {
        return new SubscriptionFragment();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs once the view exists, so the bound text views can be filled from the localization
        // lookup.
        bindTexts();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_subscription_required;
    }

    @OnClick(R.id.subscription_close_panel)
    public void closePanel() {
        // closePanel and close do the same thing: cancel the result, then finish the host
        // activity.
        getActivity().setResult(Activity.RESULT_CANCELED);
        getActivity().finish();
    }

    @OnClick(R.id.subscription_close)
    public void close() {
        getActivity().setResult(Activity.RESULT_CANCELED);
        getActivity().finish();
    }

    @OnClick(R.id.subscription_now_button)
    public void onSubscriptionNow() {
        Intent intent = new Intent(getActivity(), SubscribeActivity.class);
        // Sends the tag "SubscribeFragment" under the key FRAGMENTTAG for SubscribeActivity to
        // read.
        intent.putExtra("FRAGMENTTAG", "SubscribeFragment");
        // Request code 300 must match the case in onActivityResult; otherwise the answer is
        // ignored.
        startActivityForResult(intent, 300);
    }

    private void bindTexts() {
        mSubsRequiredTex.setText(AppConfig.Localization.MessageLookup.getMessage("nl.p.landing.title"));
        mSubsDescriptionTex.setText(AppConfig.Localization.MessageLookup.getMessage("nl.p.landing.content"));
        mSubsNowButton.setText(AppConfig.Localization.MessageLookup.getMessage("nl.p.landing.subscribenow"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 300:
                switch (resultCode){
                    case Activity.RESULT_OK:
                        // Forwards RESULT_OK to this activity's caller and closes it. A cancel or
                        // any other code falls through and leaves this screen showing.
                        getActivity().setResult(resultCode);
                        getActivity().finish();
                        break;
                }
                break;
        }
    }

}
