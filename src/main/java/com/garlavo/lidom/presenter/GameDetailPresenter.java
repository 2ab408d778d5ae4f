/*
 * Fetches the detail of one game and hands it to a GameCallback as a GameWrapper. Each loadGame
 * call stops the previous RequestTask and starts a new GameRequest, which either repeats on a
 * ServiceIntervals period or starts once, depending on showProgress. Every attempt reports to one
 * listener: a usable detail goes to onGameLoaded, while anything else goes to onError or
 * onMessage.
 */
package com.garlavo.lidom.presenter;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.garlavo.app.core.request.ServiceRequest;
import com.garlavo.app.core.support.BaseCallback;
import com.garlavo.app.core.support.ServiceCallback;
import com.garlavo.common.request.task.RequestTask;
import com.garlavo.lidom.bean.GameWrapper;
import com.garlavo.lidom.ui.callback.GameCallback;
import com.garlavo.lidom.util.ServiceIntervals;
import com.garlavo.services.request.NLSGameDetailRequest;
import com.garlavo.services.response.NLSGameDetailResponse;

public class GameDetailPresenter extends BasePresenter<GameCallback>
{
    /**
     * Set only in the constructor. It is the target for every result, separate from the base view
     * field.
     */
    private GameCallback callback;

    private GameRequest request;

    public GameDetailPresenter(GameCallback view)
    {
        this.callback = view;
    }

    public void loadGame(String gameId, boolean showProgress)
    {
        ServiceCallback<NLSGameDetailResponse> listener = new BaseCallback<NLSGameDetailResponse>()
        {
            @Override
            public void onFailure(VolleyError error)
            {
                if (GameDetailPresenter.this.callback != null)
                    GameDetailPresenter.this.callback.onError(error);
            }

            @Override
            public void onError(String message)
            {
                if (GameDetailPresenter.this.callback != null)
                    GameDetailPresenter.this.callback.onMessage(message);
            }

            @Override
            public void onResponse(NLSGameDetailResponse response)
            {
                if (response != null && response.getDetail() != null)
                {
                    GameDetailPresenter.this.callback.onGameLoaded(new GameWrapper(response.getDetail()));
                }
                else
                {
                    // A null response or a missing detail is treated as a failure, so the callback
                    // gets onError(null).
                    onFailure(null);
                }
            }
        };

        // An earlier task is stopped first, so that destroy reaches the only one left.
        if (request != null)
            request.stop();
        request = new GameRequest(gameId, listener);
        // With showProgress true the task repeats through execute. Otherwise start is called,
        // which RequestTask supplies.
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
        // Stopping the task and clearing the field means a later loadGame starts clean with
        // nothing to stop.
        if (request != null)
        {
            request.stop();
            request = null;
        }
    }

    private class GameRequest extends RequestTask
    {
        String gameId;
        ServiceCallback<NLSGameDetailResponse> listener;

        public GameRequest(String gameId, ServiceCallback<NLSGameDetailResponse> listener)
        {
            this.gameId = gameId;
            this.listener = listener;
        }

        public void execute()
        {
            // The repeat interval comes from ServiceIntervals under the key "schedule", with 1800
            // as the other argument.
            startRepeating(ServiceIntervals.getServiceInterval("schedule", 1800));
        }

        @Override
        public Request<?> createRequest()
        {
            NLSGameDetailRequest gameDetailRequest = new NLSGameDetailRequest(gameId);
            return new ServiceRequest<>(gameDetailRequest, listener, listener);
        }
    }
}
