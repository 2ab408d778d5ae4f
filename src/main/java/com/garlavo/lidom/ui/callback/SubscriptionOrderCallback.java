package com.garlavo.lidom.ui.callback;

import com.garlavo.services.bean.NLSOrder;
import com.garlavo.services.bean.NLSSubscription;

import java.util.List;

/**
 * Subscriptions and orders report separately, each with its own error method. One list can fail
 * while the other still loads.
 */
public interface SubscriptionOrderCallback extends BaseCallback {

    /**
     * on loading
     */
    void onLoading();

    /**
     * on subscriptions loaded
     *
     * @param subscriptions subscriptions loaded
     */
    void onSubscriptionsLoaded(List<NLSSubscription> subscriptions);

    /**
     * on loaded subscriptions error
     *
     * @param e error
     */
    void onSubscriptionsError(Exception e);

    /**
     * on order  loaded
     *
     * @param orders orders loaded
     */
    void onOrdersLoaded(List<NLSOrder> orders);

    /**
     * on loaded orders error
     *
     * @param e error
     */
    void onOrdersError(Exception e);
}
