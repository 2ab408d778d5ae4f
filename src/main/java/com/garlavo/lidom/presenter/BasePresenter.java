/*
 * Holds the attached view and a tag made once per instance. Subclasses queue requests through
 * addRequest, which stamps them with that tag so cancelRequests can cancel them together through
 * RequestManager. destroy cancels those requests before it drops the view, and showError and
 * showMessage reach the view only while one is attached.
 */
package com.garlavo.lidom.presenter;

import com.android.volley.Request;
import com.garlavo.common.request.RequestManager;
import com.garlavo.lidom.ui.callback.BaseCallback;

public class BasePresenter<T extends BaseCallback>
{
    // Tags this presenter's requests so they can be cancelled together.
    protected final String tag;
    protected T view;

    public BasePresenter()
    {
        // The tag joins the class name with the hex hash code, so two instances of one class
        // normally get different tags and cancel only their own requests.
        tag = getClass().getName() + "@" + Integer.toHexString(hashCode());
    }

    public void setView(T view)
    {
        this.view = view;
    }

    public void detachView()
    {
        view = null;
    }

    public Request<?> addRequest(Request<?> request)
    {
        request.setTag(tag);
        // The tag is set before the request is queued, so cancelAll(tag) can find it later.
        return RequestManager.getInstance().addRequest(request);
    }

    public void cancelRequests()
    {
        RequestManager.getInstance().cancelAll(tag);
    }

    public void destroy()
    {
        cancelRequests();
        detachView();
    }

    public void showError(Exception e)
    {
        if (view != null)
        {
            view.onError(e);
        }
    }

    public void showMessage(String message)
    {
        if (view != null)
        {
            view.onMessage(message);
        }
    }
}
