/*
 * Shows the user's subscription name and a list of single-game purchases, both loaded by a
 * SubscriptionsPresenter created with the view. The presenter reports through a callback.
 * onLoading shows the loading state, and each result or error switches between the data views and
 * an empty message. onMessage shows a network error, and a retry reloads through the same
 * presenter. Headings, column titles and empty texts are localized through MessageLookup when the
 * view is created.
 */
package com.garlavo.lidom.ui.fragment.impl;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lidom.drsports.R;
import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.lidom.presenter.SubscriptionsPresenter;
import com.garlavo.lidom.ui.callback.SubscriptionOrderCallback;
import com.garlavo.lidom.ui.fragment.LidomContentFragment;
import com.garlavo.lidom.ui.widget.adapter.OrderAdapter;
import com.garlavo.services.bean.NLSOrder;
import com.garlavo.services.bean.NLSSubscription;

import java.util.List;

public class OrderInfoFragment extends LidomContentFragment {
    private SubscriptionsPresenter presenter;

    private TextView subscriptionNameText;
    private TextView subscriptionEmptyText;

    private TextView videosEmptyText;
    private RecyclerView ordersList;
    private View videosHeaderPanel;

    private OrderAdapter ordersAdapter;

    public static OrderInfoFragment newInstance() {
        return new OrderInfoFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order_info;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) findView(R.id.my_subscriptions_title)).setText(AppConfig.Localization.MessageLookup.getMessage("nl.p.package.subscription").toUpperCase());
        subscriptionNameText = findView(R.id.my_subscriptions_info);
        subscriptionEmptyText = findView(R.id.my_subscriptions_empty);
        subscriptionEmptyText.setText(AppConfig.Localization.MessageLookup.getMessage("nl.p.nosubscriptions"));

        ((TextView) findView(R.id.my_videos_title)).setText(AppConfig.Localization.MessageLookup.getMessage("nl.p.package.singlegame").toUpperCase());
        videosEmptyText = findView(R.id.my_videos_empty);
        videosEmptyText.setText(AppConfig.Localization.MessageLookup.getMessage("nl.p.novideopurchases"));

        videosHeaderPanel = findView(R.id.my_videos_header_panel);
        TextView nameText = findView(R.id.my_videos_header_name);
        TextView amountText = findView(R.id.my_videos_header_amount);
        TextView dateText = findView(R.id.my_videos_header_date);

        nameText.setText(AppConfig.Localization.MessageLookup.getMessage("nl.p.package.name"));
        amountText.setText(AppConfig.Localization.MessageLookup.getMessage("nl.p.package.amount"));
        dateText.setText(AppConfig.Localization.MessageLookup.getMessage("nl.p.package.date"));

        ordersList = findView(R.id.my_videos_list);

        // The adapter is attached empty; onOrdersLoaded fills it.
        ordersAdapter = new OrderAdapter(getActivity());
        ordersList.setLayoutManager(new LinearLayoutManager(getActivity()));
        ordersList.setAdapter(ordersAdapter);

        // Every callback writes to the view fields set above, so the presenter is built only after
        // all of them are assigned.
        presenter = new SubscriptionsPresenter(new SubscriptionOrderCallback() {
            @Override
            public void onLoading() {
                showLoadingState();
            }

            @Override
            public void onSubscriptionsLoaded(List<NLSSubscription> subscriptions) {
                // Only the first subscription's name is shown. With two subscriptions, for
                // example, the second is not displayed.
                if (subscriptions.size() > 0) {
                    subscriptionNameText.setText(subscriptions.get(0).getName());
                    subscriptionNameText.setVisibility(View.VISIBLE);
                    subscriptionEmptyText.setVisibility(View.GONE);
                } else {
                    subscriptionNameText.setVisibility(View.GONE);
                    subscriptionEmptyText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onOrdersLoaded(List<NLSOrder> orders) {
                // Only the orders callbacks hide the loading layout. The screen stays in its
                // loading state until orders arrive or fail, whatever happens with subscriptions.
                hideLoadingLayout();
                if (orders.size() > 0) {
                    // The list, its column header and the empty text are switched together, so the
                    // screen shows either the list with its header or the empty message.
                    ordersAdapter.setItems(orders);
                    ordersList.setVisibility(View.VISIBLE);
                    videosHeaderPanel.setVisibility(View.VISIBLE);
                    videosEmptyText.setVisibility(View.GONE);
                } else {
                    ordersList.setVisibility(View.GONE);
                    videosHeaderPanel.setVisibility(View.GONE);
                    videosEmptyText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSubscriptionsError(Exception error) {
                // A subscription error looks the same as having no subscription.
                subscriptionNameText.setVisibility(View.GONE);
                subscriptionEmptyText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onOrdersError(Exception error) {
                hideLoadingLayout();
                ordersList.setVisibility(View.GONE);
                videosHeaderPanel.setVisibility(View.GONE);
                videosEmptyText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Exception error) {
            }

            @Override
            public void onMessage(String message) {
                showNetworkError();
            }
        });
        presenter.load();
    }

    @Override
    public void onRetryClicked() {
        // Reuses the presenter made in onViewCreated, so its callback still updates the current
        // views.
        presenter.load();
    }
}
