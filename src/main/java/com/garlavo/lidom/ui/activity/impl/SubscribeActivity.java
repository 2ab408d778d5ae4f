/*
 * Hosts either the subscribe screen or the account-binding screen and runs purchase verification
 * for them. The FRAGMENTTAG extra picks which fragment is shown at creation. A successful purchase
 * result from SubscribeFragment shows progress, locks purchasing and hands the receipt to
 * IapManager.purchase. One shared PurchaseCallback hides progress and unlocks on every outcome; on
 * failures it shows a message dialog and returns to IapBindFragment, and on completion it returns
 * RESULT_OK and finishes. setBindEnabled resends the latest stored purchase through the same
 * callback.
 */
package com.garlavo.lidom.ui.activity.impl;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;

import butterknife.BindView;

import com.android.volley.NoConnectionError;
import com.lidom.drsports.R;
import com.garlavo.android.nlwidgetkit.progressbar.NLProgressBar;
import com.garlavo.app.core.application.manager.ApiManager;
import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.iap.core.IapResult;
import com.garlavo.iap.core.model.PurchasableItem;
import com.garlavo.iap.core.model.Receipt;
import com.garlavo.lidom.application.managers.IapManager;
import com.garlavo.lidom.nlservices.bean.LidomBundlePurchaseModels;
import com.garlavo.lidom.ui.activity.LidomBaseActivity;
import com.garlavo.lidom.ui.fragment.impl.IapBindFragment;
import com.garlavo.lidom.ui.fragment.impl.SubscribeFragment;
import com.garlavo.lidom.util.DeviceUtils;
import com.garlavo.lidom.util.DialogUtils;

import java.util.HashMap;
import java.util.Map;

public class SubscribeActivity extends LidomBaseActivity implements IapBindFragment.IapBindPresenter
    , SubscribeFragment.PurchaseResultListener {
    @BindView(R.id.toolbar_title)
    TextView mTitle;

    private SubscribeFragment subscribeFragment;
    private IapBindFragment iapBindFragment;

    @Override
    public void onActivityCreate(Bundle savedInstanceState)
    {
        // On phones the no-action-bar theme is set before the base setup runs.
        if(DeviceUtils.isPhone(this)){
            this.setTheme(R.style.AppTheme_NoActionBar);
        }
        super.onActivityCreate(savedInstanceState);

        findProgressBar();

        Intent intent = getIntent();

        // Both fragments are created up front, so the callback and returnToIapBindIfNeeded can use
        // either one, whichever was shown first.
        subscribeFragment = new SubscribeFragment();
        iapBindFragment   = IapBindFragment.newInstance();

        String tag = "";
        if (intent != null) {
            tag = intent.getStringExtra("FRAGMENTTAG");
        }

        // A missing or unknown tag shows no fragment; TextUtils.equals also accepts a null tag.
        if(TextUtils.equals(tag, "SubscribeFragment")){

            showSubscribeFragment();
        }
        else if(TextUtils.equals(tag, "IapBindFragment")){

            showIapBindFragment();
        }
    }

    void findProgressBar(){

        // Assigns the inherited progressBar field.
        progressBar = (NLProgressBar)findViewById(R.id.lidom_global_loading_circle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_suscribe;
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.icon_toolbar_back_selector;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    private void showSubscribeFragment(){

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace leaves a single fragment in content_frame, which returnToIapBindIfNeeded
        // compares by instance.
        ft.replace(R.id.content_frame, subscribeFragment, "SubscribeFragment");
        ft.commit();

        mTitle.setText(AppConfig.Localization.MessageLookup.getMessage("nl.p.subscribe.title"));
    }

    private void showIapBindFragment(){

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content_frame, iapBindFragment, "IapBindFragment");
        ft.commit();

        mTitle.setText(AppConfig.Localization.MessageLookup.getMessage("nl.p.landing.linkaccount.title"));
    }

    @Override
    public void onPackageSelected(LidomBundlePurchaseModels packageSelected){
    }

    @Override
    public void onPurchaseResult(PurchasableItem purchase, IapResult result, Receipt receipt) {

        // A failed result, a null result or a missing receipt is dropped with no change to the UI.
        if(result == null || !result.isSuccess() || receipt==null) {
            return;
        }

        showProgress();
        // Stays locked until one of purchaseCallback's methods unlocks it.
        subscribeFragment.setPurchaseLocked(true);
        purchase(receipt);
    }

    @Override
    public void bindAccount() {
        showProgress();
    }

    @Override
    public void setBindEnabled(boolean bindSuccess) {

        // Whatever bindSuccess is, the latest stored purchase is sent again if there is one;
        // otherwise only the progress started by bindAccount is hidden.
        Receipt pendingReceipt = IapManager.getInstance().findLatestPurchase();
        if(pendingReceipt!=null)
        {
            IapManager.getInstance().purchase(pendingReceipt, purchaseCallback);
        }
        else {

            hideProgress();
        }
    }

    private IapManager.PurchaseCallback purchaseCallback = new IapManager.PurchaseCallback() {

        @Override
        public void onError(Throwable throwable) {

            hideProgress();
            subscribeFragment.setPurchaseLocked(false);

            // A throwable of type NoConnectionError gets the network error message, and any other throwable gets
            // the server message.
            if (throwable instanceof NoConnectionError) {
                // Dialogs are shown only while the activity is alive, since they attach to its
                // window.
                if(!isFinishingOrDestroyed())
                    DialogUtils.showMessageDialog(SubscribeActivity.this, null, AppConfig.Localization.MessageLookup.getMessage("nl.message.networkerrormsg"));
            }
            else {
                if(!isFinishingOrDestroyed())
                    DialogUtils.showMessageDialog(SubscribeActivity.this, null, AppConfig.Localization.MessageLookup.getMessage("nl.message.serverisnotavailable"));
            }

            returnToIapBindIfNeeded();
        }

        @Override
        public void onResultMessage(String message) {

            hideProgress();
            subscribeFragment.setPurchaseLocked(false);

            if(message != null)
            {
                if(!isFinishingOrDestroyed())
                    DialogUtils.showMessageDialog(SubscribeActivity.this, null, message);
            }
            else {

                if(!isFinishingOrDestroyed())
                    DialogUtils.showMessageDialog(SubscribeActivity.this, null,
                            AppConfig.Localization.MessageLookup.getMessage("nl.core.purchase.failedorder"));
            }

            returnToIapBindIfNeeded();
        }

        @Override
        public void onPurchaseFailed(String message) {

            hideProgress();
            subscribeFragment.setPurchaseLocked(false);

            ApiManager apiManager = ApiManager.getInstance();
            // Only a linked device gets a message, built from the linked first name and the
            // failure message; an unlinked device gets no dialog.
            if(apiManager.isDeviceLinked())
            {
                Map<String, String> params = new HashMap<>();
                params.put("firstname", apiManager.getDeviceLinkResponse().getFirstName());
                params.put("errorcode", message);

                if(!isFinishingOrDestroyed())
                    DialogUtils.showMessageDialog(SubscribeActivity.this, null,
                        AppConfig.Localization.MessageLookup.getMessage("nl.p.landing.linkaccount.failed", params));
            }

            returnToIapBindIfNeeded();
        }

        @Override
        public void onComplete() {

            hideProgress();
            subscribeFragment.setPurchaseLocked(false);

            // RESULT_OK tells the calling screen that the purchase went through.
            finishWithSuccess();
        }
    };

    private void purchase(final Receipt receipt) {
        IapManager.getInstance().purchase(receipt, purchaseCallback);
    }

    private void finishWithSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Shows the IapBindFragment again unless it is already the displayed fragment.
     */
    private void returnToIapBindIfNeeded() {
        // Compared by instance, so the fragment is replaced only when another one fills
        // content_frame.
        if (!isFinishingOrDestroyed() && getSupportFragmentManager().findFragmentById(R.id.content_frame) != iapBindFragment) {
            showIapBindFragment();
        }
    }

    @Override
    public void releaseResources() {
        super.releaseResources();

        if (purchaseCallback != null) {
            purchaseCallback = null;
        }
    }
}
