/*
 * Fetches the purchasable packages and passes them to a PackagesCallback. load tells the view that
 * loading has started, cancels any earlier request and queues a new tagged one. The response
 * listener keeps only the bundle models whose SKU SkuManager supports and then hands the whole
 * response to the view.
 */
package com.garlavo.lidom.presenter;

import com.android.volley.VolleyError;
import com.garlavo.app.core.request.ServiceRequest;
import com.garlavo.app.core.support.BaseCallback;
import com.garlavo.lidom.application.managers.SkuManager;
import com.garlavo.lidom.nlservices.bean.LidomBundlePurchaseModels;
import com.garlavo.lidom.nlservices.request.LidomPackagesRequest;
import com.garlavo.lidom.nlservices.response.LidomPackagesResponse;
import com.garlavo.lidom.ui.callback.PackagesCallback;

import java.util.ArrayList;
import java.util.List;

public class PackagesPresenter extends BasePresenter<PackagesCallback>
{
    /**
     * The one outstanding packages request, kept so that a new load can cancel it.
     */
    private ServiceRequest<LidomPackagesResponse> request;
    public PackagesPresenter(PackagesCallback view)
    {
        setView(view);
    }

    public void load()
    {
        // The loading call comes before any request is made, so the view can show progress even if
        // queuing fails.
        if (view != null)
            view.onPackagesLoading();

        // Any earlier request is passed to cancel() and dropped before a new one is queued.
        if (request != null)
        {
            request.cancel();
            request = null;
        }

        LidomPackagesRequest request = new LidomPackagesRequest();
        // The success and error listener roles each get their own instance, built from identical
        // code. Both read view when a result arrives, so a view detached by destroy gets nothing.
        this.request = new ServiceRequest<>(request, createPackagesListener(), createPackagesListener());
        addRequest(this.request);
    }

    private BaseCallback<LidomPackagesResponse> createPackagesListener()
    {
        return new BaseCallback<LidomPackagesResponse>()
        {
            @Override
            public void onFailure(VolleyError error)
            {
                if (view != null)
                    view.onError(error);
            }

            @Override
            public void onError(String message)
            {
                if (view != null)
                    view.onMessage(message);
            }

            @Override
            public void onResponse(LidomPackagesResponse response)
            {
                // A null response is reported as onError(null), and only if a view is attached.
                if (response == null)
                {
                    if (view != null)
                        view.onError(null);
                }
                else if (view != null)
                {
                    if (response.getBundlePurchaseModels() != null)
                    {
                        List<LidomBundlePurchaseModels> models = response.getBundlePurchaseModels();
                        List<LidomBundlePurchaseModels> result = new ArrayList<>();
                        for (LidomBundlePurchaseModels model : models)
                        {
                            // Only supported SKUs are kept. For example, three models of which one
                            // has a supported SKU leave a list of one.
                            if (SkuManager.getInstance().isSupportedSku(model.getSku()))
                            {
                                result.add(model);
                            }
                        }
                        // The filtered list replaces the response's own list, so the view sees
                        // only supported packages.
                        response.setBundlePurchaseModels(result);
                    }

                    // When the response has no model list it is passed on unchanged, with a null
                    // list.
                    view.onPackagesLoaded(response);
                }
            }
        };
    }

    @Override
    public void destroy()
    {
        super.destroy();
    }
}
