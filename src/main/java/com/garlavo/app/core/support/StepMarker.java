package com.garlavo.app.core.support;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * StepMarker can recognize a collection of steps, and execute a callback when every step has been
 * reached.
 * <br><br>
 * A StepMarker instance can only be used once - the finished instance cannot be reused again.
 * Instead, you need to generate a new instance and re-populate all the steps.
 *
 * <pre><code>
 * StepMarker marker = new StepMarker.Builder()
 *     .addStep("create")
 *     .addStep("initialize")
 *     .addStep("resume")
 *     .setListener(new StepMarker.OnStepsMarkedListener() {
 *         public void onStepsMarked() {
 *             // Finished.
 *         }
 *     })
 *     .build();
 * ...
 * marker.markStep("create");
 * ...
 *</code></pre>
 */
public class StepMarker {

    /**
     * This is the builder's own map, not a copy. A null value means added but not yet reached.
     */
    private final Map<String, Boolean> steps;
    private final boolean strictMode;
    private final OnStepsMarkedListener listener;

    private Handler handler;
    private boolean finished;

    private StepMarker(Builder builder) {
        steps = builder.steps;
        strictMode = builder.strict;
        listener = builder.listener;
    }

    /**
     * Marks on the caller's thread. Pass the name exactly as added: checkStep trims it, but the
     * stored key is not trimmed. In non-strict mode an unknown name is added as already reached.
     */
    public StepMarker markStep(String action) {
        checkStep(action);
        steps.put(action, true);
        checkComplete();
        return this;
    }

    /**
     * The handler is created on the first delayed call, on that thread's Looper, so that thread
     * needs a Looper. Later marks and the listener run there. Even a delay of 0 posts a message
     * instead of marking inline.
     */
    public StepMarker markStepDelayed(String action, long delayMillis) {
        checkStep(action);

        if (handler == null) {
            handler = new Handler(new Handler.Callback() {
                public boolean handleMessage(Message msg) {
                    // Message code 1 is the only one used; anything else is left unhandled.
                    final boolean consumed = msg.what == 1;
                    if (consumed) {
                        steps.put((String)msg.obj, true);
                        checkComplete();
                    }
                    return consumed;
                }
            });
        }
        Message message = handler.obtainMessage(1, action);
        if (delayMillis <= 0) {
            handler.sendMessage(message);
        } else {
            handler.sendMessageDelayed(message, delayMillis);
        }
        return this;
    }

    /**
     * Drops all pending delayed marks. After calling this method, the {@link
     * StepMarker.OnStepsMarkedListener} will not be called any more.
     */
    public void finish() {
        // finished only suppresses the listener; later marks are still recorded.
        finished = true;
        if (handler != null) {
            // Removes every pending delayed mark, since they all use code 1.
            handler.removeMessages(1);
        }
    }

    private void checkStep(String step) {
        if (step == null || step.trim().length() == 0) {
            throw new IllegalArgumentException("Step is empty.");
        }

        if (strictMode && !steps.containsKey(step.trim())) {
            throw new IllegalArgumentException("No such step: " + step.trim());
        }
    }

    private void checkComplete() {
        // After all steps are reached, every further mark calls the listener again until finish()
        // is called.
        if (!finished) {
            for (Map.Entry<String, Boolean> entry : steps.entrySet()) {
                final Boolean reached = entry.getValue();
                if (reached == null || !reached) {
                    return;
                }
            }

            listener.onStepsMarked();
        }
    }

    public interface OnStepsMarkedListener {

        void onStepsMarked();
    }

    public static class Builder {

        final Map<String, Boolean> steps = new HashMap<>();
        boolean strict = true;
        OnStepsMarkedListener listener;

        /**
         * Set whether we need a strict verification.
         * <br><br>
         * In strict mode, StepMarker will throw an exception if you mark a step before
         * adding it.
         *
         * @param strict Sets to true means turning on the strict mode.
         * @return The Builder.
         */
        public Builder setStrict(boolean strict) {
            this.strict = strict;
            return this;
        }

        /**
         * Set a listener for events when every steps have been marked.
         *
         * @param listener The listener that will be triggered when every steps have been marked.
         * @return The Builder.
         */
        public Builder setListener(OnStepsMarkedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Add a step for tracing.
         *
         * @param step The step.
         * @return The Builder.
         */
        public Builder addStep(String step) {
            if (step == null || step.trim().length() == 0) {
                // Blank names throw NullPointerException here. Names are trimmed, and adding a
                // name again resets it to unreached, even on a marker already built from this
                // builder.
                throw new NullPointerException("Step is empty.");
            }
            this.steps.put(step.trim(), null);
            return this;
        }

        /**
         * A listener and at least one step are required; strict mode is on unless it is turned
         * off.
         */
        public StepMarker build() {
            if (listener == null) {
                throw new IllegalStateException("OnStepsMarkedListener has not been set.");
            }
            if (steps.isEmpty()) {
                throw new IllegalStateException("No steps added.");
            }
            return new StepMarker(this);
        }
    }
}
