/*
 * Loads the user's subscriptions and then the pay-per-view orders, in that order, for a
 * SubscriptionOrderCallback. load signals onLoading and starts the subscriptions request. Its
 * listener starts the orders request after both a success and a failure, but not after a string
 * error. Each request type keeps one tracked instance, which is cancelled when the next one of
 * that type is made.
 */
package com.garlavo.lidom.presenter;

import com.android.volley.VolleyError;
import com.garlavo.app.core.request.ServiceRequest;
import com.garlavo.app.core.support.BaseCallback;
import com.garlavo.app.core.support.ServiceCallback;
import com.garlavo.lidom.ui.callback.SubscriptionOrderCallback;
import com.garlavo.services.request.NLSPayPerViewOrdersRequest;
import com.garlavo.services.request.NLSSubscriptionsRequest;
import com.garlavo.services.response.NLSPayPerViewOrdersResponse;
import com.garlavo.services.response.NLSSubscriptionsResponse;

public class SubscriptionsPresenter extends BasePresenter<SubscriptionOrderCallback>
{
    /**
     * The last subscriptions request, kept so it can be cancelled.
     */
    private ServiceRequest<NLSSubscriptionsResponse> subscriptionsRequest;
    /**
     * The last pay-per-view orders request, tracked the same way.
     */
    private ServiceRequest<NLSPayPerViewOrdersResponse> ppvOrdersRequest;

    public SubscriptionsPresenter(SubscriptionOrderCallback view)
    {
        setView(view);
    }

    public void load()
    {
        if (view != null)
            view.onLoading();
        loadSubscriptions();
    }

    private void loadSubscriptions()
    {
        // Any earlier subscriptions request is passed to cancel() and dropped, so only one is tracked
        // at a time.
        if (subscriptionsRequest != null)
        {
            subscriptionsRequest.cancel();
            subscriptionsRequest = null;
        }

        ServiceCallback<NLSSubscriptionsResponse> listener = createSubscriptionsListener();
        NLSSubscriptionsRequest request = new NLSSubscriptionsRequest();
        subscriptionsRequest = new ServiceRequest<>(request, listener, listener);
        addRequest(subscriptionsRequest);
    }

    private void loadPayPerViewOrders()
    {
        // As with subscriptions, any earlier orders request is cancelled and dropped first.
        if (ppvOrdersRequest != null)
        {
            ppvOrdersRequest.cancel();
            ppvOrdersRequest = null;
        }

        ServiceCallback<NLSPayPerViewOrdersResponse> listener = createPpvOrdersListener();
        NLSPayPerViewOrdersRequest request = new NLSPayPerViewOrdersRequest();
        ppvOrdersRequest = new ServiceRequest<>(request, listener, listener);
        addRequest(ppvOrdersRequest);
    }

    private ServiceCallback<NLSSubscriptionsResponse> createSubscriptionsListener()
    {
        return new BaseCallback<NLSSubscriptionsResponse>()
        {
            @Override
            public void onFailure(VolleyError error)
            {
                if (SubscriptionsPresenter.this.view != null)
                    SubscriptionsPresenter.this.view.onSubscriptionsError(error);

                // Orders load even when subscriptions fail, so the view can still show them.
                SubscriptionsPresenter.this.loadPayPerViewOrders();
            }

            @Override
            public void onError(String message)
            {
                // A string error only shows the message. The orders request is not started on this
                // path.
                showMessage(message);
            }

            @Override
            public void onResponse(NLSSubscriptionsResponse response)
            {
                // A null response or a missing list counts as a failure, so the view gets
                // onSubscriptionsError(null) and the orders still load.
                if (response != null && response.getSubs() != null)
                {
                    if (SubscriptionsPresenter.this.view != null)
                        SubscriptionsPresenter.this.view.onSubscriptionsLoaded(response.getSubs());
                    SubscriptionsPresenter.this.loadPayPerViewOrders();
                }
                else
                {
                    onFailure(null);
                }
            }
        };
    }

    private ServiceCallback<NLSPayPerViewOrdersResponse> createPpvOrdersListener()
    {
        return new BaseCallback<NLSPayPerViewOrdersResponse>()
        {
            @Override
            public void onFailure(VolleyError error)
            {
                if (SubscriptionsPresenter.this.view != null)
                    SubscriptionsPresenter.this.view.onOrdersError(error);
            }

            @Override
            public void onError(String message)
            {
                showMessage(message);
            }

            @Override
            public void onResponse(NLSPayPerViewOrdersResponse response)
            {
                if (response != null && response.getOrders() != null)
                {
                    if (SubscriptionsPresenter.this.view != null)
                        SubscriptionsPresenter.this.view.onOrdersLoaded(response.getOrders());
                }
                else
                {
                    // Missing orders are reported as onOrdersError(null). The chain ends here.
                    onFailure(null);
                }
            }
        };
    }
}
