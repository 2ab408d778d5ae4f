/*
 * Sends a username and password to ApiManager.linkDevice and turns the reply into view calls. A
 * successful response leads to onLinked. A refused one leads to onLinkFailed with the server's
 * message and code, and transport errors and string errors go through the base class's showError
 * and showMessage.
 */
package com.garlavo.lidom.presenter;

import com.android.volley.VolleyError;
import com.garlavo.app.core.application.manager.ApiManager;
import com.garlavo.app.core.support.BaseCallback;
import com.garlavo.lidom.ui.callback.SelectionCallback;
import com.garlavo.services.response.NLSDeviceLinkResponse;

public class DeviceLinkPresenter extends BasePresenter<SelectionCallback>
{
    public DeviceLinkPresenter()
    {
    }

    public void linkDevice(String username, String password)
    {
        // The object that linkDevice returns gets this presenter's tag, the same tag that
        // addRequest uses, so cancelAll for that tag can include it.
        ApiManager.getInstance().linkDevice(username, password, new BaseCallback<NLSDeviceLinkResponse>()
        {
            @Override
            public void onResponse(NLSDeviceLinkResponse response)
            {
                if (response == null)
                {
                    // A null response reaches the view as onLinkFailed with both arguments
                    // null.
                    if (view != null)
                        view.onLinkFailed(null, null);
                }
                else if (response.isSuccess())
                {
                    notifyLinked();
                }
                else if (view != null)
                {
                    // For a refused link the view gets the server's result message and code
                    // together. Nothing is sent if no view is attached.
                    view.onLinkFailed(response.getResultMsg(), response.getCode());
                }
            }

            @Override
            public void onFailure(VolleyError error)
            {
                // showError and showMessage check for a view themselves, so these two paths need
                // no null check of their own.
                showError(error);
            }

            @Override
            public void onError(String message)
            {
                showMessage(message);
            }
        }).setTag(tag);
    }

    private void notifyLinked()
    {
        if (view != null)
            view.onLinked();
    }
}
