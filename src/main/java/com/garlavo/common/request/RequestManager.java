package com.garlavo.common.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The process-wide Volley queue; the application initializes it with its context.
 */
public class RequestManager {

    private static RequestManager instance;

    private final RequestQueue queue;

    private RequestManager(Context context) {
        queue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Starts a new queue; requests still in an earlier one are cancelled with it.
     */
    public static synchronized void initialize(Context context) {
        if (instance != null) instance.queue.stop();
        instance = new RequestManager(context);
    }

    public static synchronized RequestManager getInstance() {
        return instance;
    }

    public <T> Request<T> addRequest(Request<T> request) {
        return queue.add(request);
    }

    public void add(Request<?> request) {
        queue.add(request);
    }

    public void cancelAll(Object tag) {
        queue.cancelAll(tag);
    }
}
