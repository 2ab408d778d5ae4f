/*
 * Checks whether a username is available, registers an account and then links the device with the
 * same credentials, reporting each step to a ViewStateCallback. checkUsername keeps only the
 * latest check request and cancels an earlier one that is still live. A successful register leads
 * straight to linkDevice, which signals onLinking and then onLinked. All requests carry the
 * presenter tag so that destroy can cancel them.
 */
package com.garlavo.lidom.presenter;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.garlavo.app.core.application.manager.ApiManager;
import com.garlavo.app.core.support.BaseCallback;
import com.garlavo.app.core.support.ServiceCallback;
import com.garlavo.lidom.ui.callback.ViewStateCallback;
import com.garlavo.services.request.RegisterRequest;
import com.garlavo.services.response.NLSCheckUsernameResponse;
import com.garlavo.services.response.NLSDeviceLinkResponse;
import com.garlavo.services.response.NLSRegistrationResponse;

public class RegistrationPresenter extends BasePresenter<ViewStateCallback>
{
    /**
     * The username check in flight, or null once it has finished.
     */
    private Request request;

    public RegistrationPresenter()
    {
    }

    public void checkUsername(final String username)
    {
        // Only a request for which isCanceled() is false is passed to cancel(). The field is overwritten either
        // way.
        if (request != null && !request.isCanceled())
        {
            request.cancel();
            request = null;
        }

        // ApiManager returns the request it created, and it is kept here so that a later check can
        // cancel it.
        request = ApiManager.getInstance().checkUsername(username, new ServiceCallback<NLSCheckUsernameResponse>()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // The field is cleared on completion, so the next check does not pass a finished
                // request to cancel().
                RegistrationPresenter.this.request = null;
                if (view != null)
                    view.onUsernameCheckFailed();
            }

            @Override
            public void onResponse(NLSCheckUsernameResponse response)
            {
                RegistrationPresenter.this.request = null;
                if (view != null)
                {
                    // A successful check calls onUsernameAccepted. Otherwise the view gets the
                    // username and the server's result message.
                    if (response.isSuccess())
                    {
                        view.onUsernameAccepted();
                    }
                    else
                    {
                        // A rejected name is passed back with the server's message, so the view
                        // can say which name was refused.
                        view.onUsernameRejected(username, response.getResultMsg());
                    }
                }
            }
        });

        // Tagging the returned request lets cancelAll for this presenter's tag include it.
        request.setTag(tag);
    }

    public void register(final RegisterRequest request)
    {
        // A null request is ignored without any view callback.
        if (request != null)
        {
            ApiManager.getInstance().registerAccount(request, new BaseCallback<NLSRegistrationResponse>()
            {
                @Override
                public void onResponse(NLSRegistrationResponse response)
                {
                    if (response.isSuccess())
                    {
                        // Linking runs only after a successful registration, using the username
                        // and password that were just registered.
                        linkDevice(request);
                    }
                    else if (view != null)
                    {
                        // A failed registration shows the server's result message and does not try
                        // to link.
                        view.onShowMessage(response.getResultMsg());
                    }
                }

                @Override
                public void onFailure(VolleyError error)
                {
                    showError(error);
                }

                @Override
                public void onError(String message)
                {
                    showMessage(message);
                }
            }).setTag(tag);
        }

    }

    private void linkDevice(RegisterRequest request)
    {
        if(view != null)
        {
            // onLinking is sent before the link call, so the view knows the second step has
            // started.
            view.onLinking();
        }

        ApiManager.getInstance().linkDevice(request.getUsername(), request.getPassword(), new ServiceCallback<NLSDeviceLinkResponse>()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                showError(error);
            }

            @Override
            public void onResponse(NLSDeviceLinkResponse response)
            {
                // Only a successful response reaches the view, through onLinked.
                if (response.isSuccess() && view != null)
                    view.onLinked();
            }
        }).setTag(tag);
    }
}
