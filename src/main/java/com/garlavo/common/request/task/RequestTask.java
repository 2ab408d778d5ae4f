package com.garlavo.common.request.task;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;
import com.garlavo.common.request.RequestManager;

/**
 * Sends the request that {@link #createRequest()} builds, once or every given interval, through
 * {@link RequestManager}, untagged. Subclasses may override the public start and stop methods, so
 * the task itself only uses its private helpers.
 */
public abstract class RequestTask {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long intervalMs;
    private Request<?> inFlight;

    private final Runnable sender = new Runnable() {
        @Override
        public void run() {
            inFlight = RequestManager.getInstance().addRequest(createRequest());
            if (intervalMs > 0) handler.postDelayed(this, intervalMs);
        }
    };

    public abstract Request<?> createRequest();

    /**
     * Sends one request now.
     */
    public void start() {
        schedule(0);
    }

    /**
     * Sends a request now and then every intervalMs (0 or less: once); a running task restarts.
     */
    public void start(long intervalMs) {
        schedule(intervalMs);
    }

    public void startRepeating(long intervalMs) {
        schedule(intervalMs);
    }

    public void startPolling(long intervalMs) {
        schedule(intervalMs);
    }

    /**
     * Stops repeating and cancels the request in flight.
     */
    public void stop() {
        halt();
    }

    public void stopPolling() {
        halt();
    }

    public void cancel() {
        halt();
    }

    private void schedule(long interval) {
        halt();
        intervalMs = interval;
        sender.run();
    }

    private void halt() {
        handler.removeCallbacks(sender);
        if (inFlight != null) inFlight.cancel();
        inFlight = null;
    }
}
