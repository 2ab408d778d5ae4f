/*
 * Sends a caller-built PPTRequest and passes the result on to the caller's ServiceCallback through
 * a wrapper. The wrapper reads the stored listener field when each callback arrives. Clearing that
 * field in destroy therefore silences late results, and a new call redirects any earlier requests
 * still in flight to the newest listener.
 */
package com.garlavo.lidom.presenter;

import com.android.volley.VolleyError;
import com.garlavo.app.core.request.ServiceRequest;
import com.garlavo.app.core.support.ServiceCallback;
import com.garlavo.lidom.ui.callback.BaseCallback;
import com.garlavo.services.request.PPTRequest;
import com.garlavo.services.response.NLSPublishPointResponse;

public class PublishPointPresenter extends BasePresenter<BaseCallback>
{
    /**
     * The caller's listener. It is replaced on each load and set to null by destroy.
     */
    private ServiceCallback<NLSPublishPointResponse> listener;

    public void loadPublishPoint(PPTRequest request, ServiceCallback<NLSPublishPointResponse> listener)
    {
        // Every wrapper reads this single field, so after a second call both requests report to
        // the second listener.
        this.listener = listener;
        ServiceCallback<NLSPublishPointResponse> callback = new ServiceCallback<NLSPublishPointResponse>()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                if (PublishPointPresenter.this.listener != null)
                    PublishPointPresenter.this.listener.onErrorResponse(error);
            }

            @Override
            public void onResponse(NLSPublishPointResponse response)
            {
                if (PublishPointPresenter.this.listener != null)
                    PublishPointPresenter.this.listener.onResponse(response);
            }
        };

        // Queued through addRequest, so the request carries the tag that destroy cancels.
        addRequest(new ServiceRequest<>(request, callback, callback));
    }

    @Override
    public void destroy()
    {
        // The listener is cleared before super.destroy cancels the tagged requests, so nothing is
        // forwarded to it from then on.
        listener = null;
        super.destroy();
    }
}
