/*
 * Loads the detail of one program for a ProgramCallback in two ways. loadProgramById sends a
 * single tagged by-id request and tracks it so that the next call can cancel it. loadProgram runs
 * a ProgramRequest task that repeats or starts once, like the other detail presenters. Both ways
 * wrap the detail in a ProgramWrapper for onProgramLoaded, and destroy cancels the tagged
 * requests, clears the callback and stops the task.
 */
package com.garlavo.lidom.presenter;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.garlavo.app.core.request.ServiceRequest;
import com.garlavo.app.core.support.BaseCallback;
import com.garlavo.app.core.support.ServiceCallback;
import com.garlavo.common.request.task.RequestTask;
import com.garlavo.lidom.bean.ProgramWrapper;
import com.garlavo.lidom.ui.callback.ProgramCallback;
import com.garlavo.lidom.util.ServiceIntervals;
import com.garlavo.services.request.NLSProgramByIdRequest;
import com.garlavo.services.request.NLSProgramDetailsRequest;
import com.garlavo.services.response.NLSProgramDetailsResponse;

public class ProgramDetailPresenter extends BasePresenter<ProgramCallback>
{
    /**
     * The last by-id request. It is kept only so the next loadProgramById can cancel it.
     */
    private ServiceRequest<NLSProgramDetailsResponse> detailsRequest;

    /**
     * Set in the constructor and cleared by destroy. The error paths check it for null before use.
     */
    private ProgramCallback callback;

    /**
     * The current repeating or single-run detail task. At most one is kept.
     */
    private ProgramRequest request;

    public ProgramDetailPresenter(ProgramCallback view)
    {
        this.callback = view;
    }

    public void loadProgramById(String programId)
    {
        // Any earlier by-id request is passed to cancel() and dropped, so only one is tracked.
        if (detailsRequest != null)
        {
            detailsRequest.cancel();
            detailsRequest = null;
        }

        ServiceCallback<NLSProgramDetailsResponse> listener = new BaseCallback<NLSProgramDetailsResponse>()
        {
            @Override
            public void onFailure(VolleyError error)
            {
                if (ProgramDetailPresenter.this.callback != null)
                    ProgramDetailPresenter.this.callback.onError(error);
            }

            @Override
            public void onError(String message)
            {
                if (ProgramDetailPresenter.this.callback != null)
                    ProgramDetailPresenter.this.callback.onMessage(message);
            }

            @Override
            public void onResponse(NLSProgramDetailsResponse response)
            {
                if (response != null && response.getDetail() != null)
                {
                    ProgramDetailPresenter.this.callback.onProgramLoaded(new ProgramWrapper(response.getDetail()));
                }
                else
                {
                    // A null response or a missing detail turns into onError(null) through
                    // onFailure.
                    onFailure(null);
                }
            }
        };

        NLSProgramByIdRequest request = new NLSProgramByIdRequest(programId);
        // A single-shot request queued through addRequest, so it carries the tag that
        // cancelRequests uses.
        detailsRequest = new ServiceRequest<>(request, listener, listener);
        addRequest(detailsRequest);
    }

    public void loadProgram(String programId, boolean showProgress)
    {
        ServiceCallback<NLSProgramDetailsResponse> listener = new BaseCallback<NLSProgramDetailsResponse>()
        {
            @Override
            public void onFailure(VolleyError error)
            {
                if (ProgramDetailPresenter.this.callback != null)
                    ProgramDetailPresenter.this.callback.onError(error);
            }

            @Override
            public void onError(String message)
            {
                if (ProgramDetailPresenter.this.callback != null)
                    ProgramDetailPresenter.this.callback.onMessage(message);
            }

            @Override
            public void onResponse(NLSProgramDetailsResponse response)
            {
                if (response != null && response.getDetail() != null)
                {
                    ProgramDetailPresenter.this.callback.onProgramLoaded(new ProgramWrapper(response.getDetail()));
                }
                else
                {
                    // As on the by-id path, a missing detail is reported as onError(null).
                    onFailure(null);
                }
            }
        };

        // An earlier task is stopped first, so that destroy reaches the only one left.
        if (request != null)
            request.stop();
        request = new ProgramRequest(programId, listener);
        // showProgress picks execute, which repeats on an interval, or RequestTask's start.
        if (showProgress)
        {
            request.execute();
        }
        else
        {
            request.start();
        }
    }

    @Override
    public void destroy()
    {
        super.destroy();
        // Once the callback is cleared, the error and message listeners deliver nothing to any
        // view.
        callback = null;
        if (request != null)
        {
            request.stop();
            request = null;
        }
    }

    private class ProgramRequest extends RequestTask
    {
        String programId;
        ServiceCallback<NLSProgramDetailsResponse> listener;

        public ProgramRequest(String programId, ServiceCallback<NLSProgramDetailsResponse> listener)
        {
            this.programId = programId;
            this.listener = listener;
        }

        public void execute()
        {
            // The interval is looked up under the key "programDetail", with 60 as the other
            // argument.
            startRepeating(ServiceIntervals.getServiceInterval("programDetail", 60));
        }

        @Override
        public Request<?> createRequest()
        {
            // This request differs from the by-id one: the task fetches through
            // NLSProgramDetailsRequest, while loadProgramById uses NLSProgramByIdRequest.
            NLSProgramDetailsRequest programDetailRequest = new NLSProgramDetailsRequest(programId);
            return new ServiceRequest<>(programDetailRequest, listener, listener);
        }
    }
}
