/*
 * Shows account actions as rows added straight into the fragment's root view group. A linked
 * device gets order history, logout and, when the account lacks a subscription, subscribe; an
 * unlinked device gets a single login row. populateItems rebuilds the rows when the view is
 * created, when the fragment resumes or is unhidden, and when the login state changes while it is
 * resumed. Each row carries an action code that itemClickListener turns into a call on the
 * MenuUserInfoListener found on attach.
 */
package com.garlavo.lidom.ui.fragment.impl;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lidom.drsports.R;
import com.garlavo.app.core.application.manager.ApiManager;
import com.garlavo.app.core.request.ServiceRequest;
import com.garlavo.app.core.support.ServiceCallback;
import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.lidom.ui.fragment.LidomBaseFragment;
import com.garlavo.lidom.ui.widget.callbacks.Loadable;
import com.garlavo.lidom.ui.widget.callbacks.Refreshable;
import com.garlavo.services.bean.NLSSubscription;
import com.garlavo.services.response.NLSDeviceLinkResponse;
import com.garlavo.services.response.NLSSubscriptionsResponse;

import java.util.ArrayList;
import java.util.List;

public class MenuUserInfoFragment extends LidomBaseFragment implements ApiManager.ApiListener {
    private MenuUserInfoListener listener;
    private ServiceRequest request;

    private List<String> subscriptionNames = new ArrayList<>();

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // MenuMasterFragment switches this fragment with hide and show, which triggers this
        // callback rather than onResume. The rows are therefore rebuilt here each time the panel
        // is revealed.
        if (!hidden) {
            refresh();
            populateItems();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = findComponent(MenuUserInfoListener.class);
    }

    @Override
    public void onDetach() {
        listener = null;
        if (request != null) {
            request.cancel();
            request = null;
        }
        super.onDetach();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_menu_user_info;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listens for login changes while the view exists. onDestroyView removes the listener.
        ApiManager.getInstance().addListener(this);
        refresh();
        populateItems();
    }

    private void refresh() {
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
        populateItems();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ApiManager.getInstance().removeListener(this);
    }

    private ServiceCallback<NLSSubscriptionsResponse> subscriptionsCallback = new ServiceCallback<NLSSubscriptionsResponse>() {
        @Override
        public void onResponse(NLSSubscriptionsResponse response) {
            subscriptionNames.clear();
            List<NLSSubscription> subs = response.getSubs();
            if (subs != null) {
                for (NLSSubscription s : subs) {
                    subscriptionNames.add(s.getName());
                }
            }
            populateItems();
         }

        @Override
        public void onErrorResponse(VolleyError error) {
        }
    };

    private void populateItems() {
        // The root view itself is the container, so no rows can be built without it.
        if (getView() == null) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        ViewGroup container = (ViewGroup) getView();
        // Clearing first means repeated calls from resume, unhide and login changes do not stack
        // duplicate rows.
        container.removeAllViews();

        // Example: a linked account with hasSubscription false gets three rows, in the order order
        // history, logout, subscribe. With a null link response the subscribe row is left out.
        if (ApiManager.getInstance().isDeviceLinked()) {
            // Orders
            container.addView(createItemView(inflater, container, 10, AppConfig.Localization.MessageLookup.getMessage("nl.p.menu.orderhistory")));

            // Logout
            container.addView(createItemView(inflater, container, 30, AppConfig.Localization.MessageLookup.getMessage("nl.ui.logout")));

            // Subscribe
            NLSDeviceLinkResponse response = ApiManager.getInstance().getDeviceLinkResponse();
            if (response != null && !response.isHasSubscription()) {
                container.addView(createItemView(inflater, container, 20, AppConfig.Localization.MessageLookup.getMessage("nl.p.menu.subscribe")));
            }
        } else {
            // Login reuses action 30. The click handler tells it apart from logout by reading the
            // link state when the row is clicked.
            container.addView(createItemView(inflater, container, 30, AppConfig.Localization.MessageLookup.getMessage("nl.ui.login")));
        }
    }

    private View createItemView(LayoutInflater inflater, ViewGroup parent, int action, String title) {
        // The row is inflated without being attached, so the caller's addView is the only place it
        // joins the container.
        ItemViewHolder viewHolder = new ItemViewHolder(inflater.inflate(R.layout.item_menu, parent, false), itemClickListener);
        viewHolder.bind(action, title);
        return viewHolder.itemView;
    }

    private final ItemActionListener itemClickListener = new ItemActionListener() {
        @Override
        public void onItemAction(int action) {
            // Clicks are dropped while no host listener is attached, for example after onDetach.
            if (listener == null) {
                return;
            }

            switch (action) {
                case 10:
                    listener.bindAccount();
                    break;
                case 20:
                    listener.openSubscribe();
                    break;
                case 30:
                    // The link state is read at click time, so a row built as logout calls load
                    // and one built as login calls refresh.
                    if (ApiManager.getInstance().isDeviceLinked()) {
                        listener.load();
                    } else {
                        listener.refresh();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Extends RecyclerView.ViewHolder only to hold itemView and its title. The rows here are added
     * to a plain ViewGroup.
     */
    protected class ItemViewHolder extends RecyclerView.ViewHolder {
        private final ItemActionListener actionListener;
        private final TextView titleView;

        public ItemViewHolder(View itemView, ItemActionListener actionListener) {
            super(itemView);
            this.actionListener = actionListener;
            titleView = itemView.findViewById(R.id.menu_item_title);
        }

        public void bind(final int action, String title) {
            // A null title leaves the row blank, with no click listener.
            if (title != null) {
                itemView.setSelected(false);
                titleView.setText(title);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null) {
                            actionListener.onItemAction(action);
                        }
                    }
                });
            }
        }
    }

    public interface ItemActionListener {
        void onItemAction(int action);
    }

    @Override
    public void onLoginStateChanged(boolean login) {
        refresh();
        // While not resumed the rows are left as they are. onResume or onHiddenChanged rebuilds
        // them later.
        if (isResumed()) {
            populateItems();
        }
    }

    @Override
    public void onSubscriptionStatus(int status) {

    }

    /**
     * Implemented by the host. Refreshable and Loadable supply the refresh and load calls used by
     * action 30.
     */
    public interface MenuUserInfoListener extends Refreshable, Loadable {
        void bindAccount();
        void openSubscribe();
    }
}
