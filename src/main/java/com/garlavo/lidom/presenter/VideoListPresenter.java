/*
 * Loads one page of videos through a service request and reports loading state, wrapped programs,
 * messages and failures to a list callback. loadVideos first signals loading and builds a
 * callback. On success, that callback records paging and the page number and wraps each NLSProgram
 * in a ProgramWrapper. It then cancels any request still in flight before queueing the new one
 * through addRequest. getPageNumber and getPageCount read the state left by the last successful
 * response. destroy cancels the pending request and clears the callback, so any later response
 * does nothing.
 */
package com.garlavo.lidom.presenter;

import com.android.volley.VolleyError;
import com.garlavo.app.core.request.ServiceRequest;
import com.garlavo.app.core.support.BaseCallback;
import com.garlavo.lidom.bean.ProgramWrapper;
import com.garlavo.lidom.nlservices.bean.NLSPaging;
import com.garlavo.lidom.nlservices.request.NLSVideosRequest;
import com.garlavo.lidom.nlservices.response.NLSVideosResponse;
import com.garlavo.lidom.ui.callback.ProgramCallback;
import com.garlavo.lidom.ui.callback.ProgramListCallback;
import com.garlavo.services.bean.NLSProgram;

import java.util.ArrayList;
import java.util.List;

public class VideoListPresenter extends BasePresenter<ProgramCallback>
{

    /**
     * Set to null by destroy; every callback path checks it before use.
     */
    private ProgramListCallback callback;

    private ServiceRequest<NLSVideosResponse> currentRequest;

    private NLSPaging paging;

    private int pageNumber = 1;

    public VideoListPresenter(ProgramListCallback callback)
    {
        this.callback = callback;
    }

    /**
     * The pageNumber argument shadows the field and is only sent with the request; the field
     * changes only when a response arrives.
     */
    public void loadVideos(int pageSize, int pageNumber, final String category)
    {
        if (callback != null)
        {
            callback.onLoadingChanged(true);
        }

        BaseCallback<NLSVideosResponse> nlCallback = new BaseCallback<NLSVideosResponse>()
        {
            @Override
            public void onResponse(NLSVideosResponse response)
            {
                if (callback != null)
                {
                    // A null response or one without programs goes to onFailure(null), so
                    // callback.onError can receive a null error.
                    if (response != null && response.getPrograms() != null)
                    {
                        paging = response.getPaging();
                        // Server paging takes precedence; without it the local counter just
                        // advances, for example from 1 to 2.
                        if (paging != null)
                        {
                            VideoListPresenter.this.pageNumber = paging.getPageNumber();
                        }
                        else
                        {
                            VideoListPresenter.this.pageNumber ++;
                        }

                        List<NLSProgram> programList = response.getPrograms();
                        List<ProgramWrapper> videoList = new ArrayList<>();
                        for (NLSProgram program : programList)
                        {
                            videoList.add(new ProgramWrapper(program));
                        }

                        callback.onProgramsLoaded(videoList);
                    }
                    else
                    {
                        onFailure(null);
                    }
                }
            }

            @Override
            public void onError(String message)
            {
                if (callback != null)
                {
                    callback.onMessage(message);
                }
            }

            @Override
            public void onFailure(VolleyError error)
            {
                if (callback != null)
                {
                    callback.onError(error);
                }
            }
        };



        NLSVideosRequest request = new NLSVideosRequest(pageSize, pageNumber, category);
        // Cancelling the previous request keeps a single request in flight, so a stale page cannot
        // overwrite paging or pageNumber after a newer load starts.
        if (currentRequest != null)
        {
            currentRequest.cancel();
            currentRequest = null;
        }
        currentRequest = new ServiceRequest<NLSVideosResponse>(request, nlCallback, nlCallback);
        addRequest(currentRequest);
    }

    public int getPageNumber()
    {
        return pageNumber;
    }

    public int getPageCount()
    {
        // Without paging data this reports one page beyond the current one, so pageNumber 3 gives
        // 4 and callers keep paging.
        return paging != null ? paging.getPageCount() : pageNumber + 1;
    }

    @Override
    public void destroy()
    {
        if (currentRequest != null)
        {
            currentRequest.cancel();
            currentRequest = null;
        }
        // The request is cancelled before the callback is cleared and the base class is destroyed.
        callback = null;
        super.destroy();
    }

}
