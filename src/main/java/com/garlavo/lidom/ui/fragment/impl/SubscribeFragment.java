/*
 * Shows the subscription packages loaded by a presenter in a swipe-to-refresh list and starts a
 * subscription purchase when one is picked. The presenter is created and the first load is
 * requested from onViewCreated. Its callback drives the refresh spinner, the loading flag, and
 * either the package list or an error view. A picked package is reported to the host listener
 * found in onAttach, mapped to a billing SKU, and handed to the billing client with
 * purchaseCallback, which records the outcome and reports it back to the same host; the host can
 * block new purchases through setPurchaseLocked.
 */
package com.garlavo.lidom.ui.fragment.impl;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.lidom.drsports.R;
import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.iap.core.IapResult;
import com.garlavo.iap.core.listener.PurchaseListener;
import com.garlavo.iap.core.model.PurchasableItem;
import com.garlavo.iap.core.model.PurchaseType;
import com.garlavo.iap.core.model.Receipt;
import com.garlavo.lidom.application.managers.IapManager;
import com.garlavo.lidom.application.managers.SkuManager;
import com.garlavo.lidom.presenter.PackagesPresenter;
import com.garlavo.lidom.ui.callback.PackagesCallback;
import com.garlavo.lidom.ui.widget.adapter.PackagesAdapter;
import com.garlavo.lidom.util.AnalyticsTracker;
import com.garlavo.lidom.util.DialogUtils;
import com.garlavo.lidom.nlservices.bean.LidomBundlePurchaseModels;
import com.garlavo.lidom.nlservices.response.LidomPackagesResponse;
import com.garlavo.lidom.ui.fragment.LidomContentFragment;
import com.garlavo.lidom.ui.widget.viewholder.PackagesViewHolder;

import java.util.List;

public class SubscribeFragment extends LidomContentFragment implements PackagesViewHolder.OnPackageSelectedListener {

    /**
     * Implemented by the host that onAttach finds. It hears about each accepted selection before
     * the purchase starts, and about each finished purchase, failures included.
     */
    public interface PurchaseResultListener extends PackagesViewHolder.OnPackageSelectedListener {
        public void onPurchaseResult(PurchasableItem purchasableItem, IapResult result, Receipt receipt);
    }

    /**
     * These view fields are filled by SubscribeFragment_ViewBinding when the view is bound, and
     * set back to null by its unbind.
     */
    @BindView(R.id.subscribe_title)
    TextView mSubscribeTitle;

    @BindView(R.id.subscribe_package_list)
    RecyclerView mPackageList;

    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * True from onPackagesLoading until the next loaded, error or message callback, so two loading
     * calls in a row turn the spinner on only once.
     */
    private boolean loading;
    private PackagesPresenter presenter;
    private PackagesAdapter packageAdapter;
    /**
     * Set in onAttach and cleared in onDetach. Both the selection path and purchaseCallback call
     * it directly, so they rely on the fragment being attached.
     */
    private PurchaseResultListener purchaseListener;
    /**
     * Last accepted bundle; purchaseCallback passes it to the confirmation tracking when a
     * purchase succeeds with a receipt.
     */
    private LidomBundlePurchaseModels selectedBundle;

    /**
     * While true, onPackageSelected returns early, so no selection is reported or tracked and no
     * purchase starts.
     */
    private boolean purchaseLocked;

    private String testPackagePrefix="com.example.sports.test.";

    /**
     * A null result shows the failed-order message and is tracked as FAILED. A success with a
     * receipt records its order and tracks the confirmation. Any other outcome tracks its result
     * code. The host is told in every case, including a null result.
     */
    private final PurchaseListener purchaseCallback = new PurchaseListener() {
        @Override
        public void onPurchaseFinished(PurchasableItem purchasableItem, IapResult result, Receipt receipt) {
            Log.e("SubscribeFragment",String.valueOf(result));
            if (result == null){
                DialogUtils.showMessageDialog(getActivity(),
                        null,
                        AppConfig.Localization.MessageLookup.getMessage("nl.core.purchase.failedorder"));
                AnalyticsTracker.trackPurchaseError(IapResult.ResultCode.FAILED.toString());
            } else{
                if (result.isSuccess() && receipt != null){

                    IapManager.getInstance().addPurchaseOrder(receipt);

                    AnalyticsTracker.trackPurchaseConfirmation(receipt, selectedBundle);
                } else {
                    AnalyticsTracker.trackPurchaseError(result.getCode().toString());
                }
            }
            // Runs after both branches, so the host hears the outcome only after the order
            // bookkeeping and analytics are done.
            purchaseListener.onPurchaseResult(purchasableItem, result, receipt);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_subscribe;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initPresenter must run before setupViews, because setupViews calls loadPackages, which
        // does nothing while presenter is still null.
        initPresenter();
        setupViews();

        // Paired with stopPurchasePage in onDestroyView, so page tracking spans the life of this
        // view.
        AnalyticsTracker.startPurchasePage();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Resolves the PurchaseResultListener that selection and purchase results are sent to.
        purchaseListener = findComponent(PurchaseResultListener.class);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        purchaseListener = null;
    }

    private void initPresenter() {
        // Each handler that ends a load clears loading and stops the spinner, so a later
        // onPackagesLoading can start the spinner again.
        presenter = new PackagesPresenter(new PackagesCallback() {
            @Override
            public void onPackagesLoading() {
                if (!loading) {
                    if(mSwipeRefreshLayout != null)
                        mSwipeRefreshLayout.setRefreshing(true);
                    loading = true;
                }
            }

            @Override
            public void onPackagesLoaded(LidomPackagesResponse response) {
                loading = false;
                if(mSwipeRefreshLayout != null)
                    mSwipeRefreshLayout.setRefreshing(false);
                // The loading layout is hidden only on this path; onError and onMessage show an
                // error view instead.
                hideLoadingLayout();
                // A null list and an empty list end in the same no-content error. Only a list with
                // at least one package reaches showPackages.
                if (response.getBundlePurchaseModels() != null) {
                    if (response.getBundlePurchaseModels().size() == 0)
                        //Bundle is empty, show "No Data"
                        showError(R.drawable.icon_no_content, AppConfig.Localization.MessageLookup.getMessage("nl.message.nodatamessage"));
                    else
                        showPackages(response.getBundlePurchaseModels());
                } else {
                    showError(R.drawable.icon_no_content, AppConfig.Localization.MessageLookup.getMessage("nl.message.nodatamessage"));
                }
            }

            @Override
            public void onError(Exception e) {
                loading = false;
                if(mSwipeRefreshLayout != null)
                    mSwipeRefreshLayout.setRefreshing(false);
                showError(R.drawable.icon_no_content, AppConfig.Localization.MessageLookup.getMessage("nl.message.nodatamessage"));
            }

            @Override
            public void onMessage(final String message) {
                // Unlike onError, this shows the network error view rather than the no-content
                // message, and the message passed in is not displayed.
                loading = false;
                mSwipeRefreshLayout.setRefreshing(false);
                showNetworkError();
            }
        });
    }

    private void setupViews() {

        mSubscribeTitle.setText(AppConfig.Localization.MessageLookup.getMessage("nl.p.subscribe.content"));

        // A pull-to-refresh reloads through the same path as the first load, so the presenter
        // callback handles both in the same way.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPackages();
            }
        });

        loadPackages();
    }

    private void showPackages(List<LidomBundlePurchaseModels> packages) {
        // The adapter and layout manager are created once, on the first non-empty load. Later
        // loads and refreshes only replace the adapter's items.
        if (packageAdapter == null) {
            packageAdapter = new PackagesAdapter(getActivity());
            // Taps on packages come back to this fragment through onPackageSelected.
            packageAdapter.setListener(this);
            mPackageList.setLayoutManager(new LinearLayoutManager(getActivity()));
            mPackageList.setAdapter(packageAdapter);
        }
        packageAdapter.setItems(packages);
    }


    @Override
    public void onRetryClicked() {

    }

    private void loadPackages() {
        // presenter is null until initPresenter runs, so an earlier call is ignored rather than
        // failing.
        if (presenter != null) {
            presenter.load();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the presenter together with the view it reports into. A new view builds a new
        // presenter in onViewCreated.
        if (presenter != null) {
            presenter.destroy();
        }

        AnalyticsTracker.stopPurchasePage();
    }

    @Override
    public void onPackageSelected(LidomBundlePurchaseModels bundle) {
        // A null bundle and the locked state are both dropped silently. For an accepted bundle,
        // the host is told first, then the selection is tracked, then the purchase starts.
        if (bundle == null){
            return;
        }
        if (purchaseLocked){
            return;
        }
        purchaseListener.onPackageSelected(bundle);
        AnalyticsTracker.trackPurchaseSelection(bundle);
        startPurchase(bundle);

        selectedBundle = bundle;
    }

    private void startPurchase(LidomBundlePurchaseModels bundle){

        // The bundle SKU is lowercased before SkuManager maps it. For example, a bundle SKU of
        // "Monthly.Pass" is looked up as "monthly.pass".
        String mappedSku = SkuManager.getInstance().getSkuRule(bundle.getSku().toLowerCase());
        // Every package is bought as a subscription, whatever the bundle contains.
        PurchasableItem purchasableItem = new PurchasableItem(mappedSku, PurchaseType.SUBSCRIPTION);
        // The outcome arrives in purchaseCallback; the bundle itself is passed along with the
        // item.
        IapManager.getBillingClient().purchaseBundle(purchasableItem ,purchaseCallback, bundle);
    }

    /**
     * Lets the host stop or allow new purchases; it is checked on each selection.
     */
    public void setPurchaseLocked(boolean locked){
        purchaseLocked = locked;
    }
}
