package com.garlavo.iap.core.task;

import android.os.AsyncTask;

import com.garlavo.iap.core.Described;
import com.garlavo.iap.core.model.Receipt;

import java.util.List;

/**
 * The {@link AsyncTask} implementation executes a {@link BillingTask}.
 */
public class TaskRunner extends AsyncTask<Void, Void, Void> {

    /* The in-app billing service to be used in the task. */
    private final Described service;

    /* The underlying task. */
    private final BillingTask task;

    /* The purchases queried before and will pass to the task. */
    private final List<Receipt> items;

    /* The type of the BillingTask. */
    private final BillingTask.TaskType taskType;

    /* The listener to be notified the task is finished. */
    private ResultCallback listener;

    /**
     * Main constructor.
     *
     * @param service  the {@link Described} to be used in the task
     * @param task     the {@link BillingTask} to run
     * @param items    the {@link Receipt}s for the task
     * @param taskType the BillingTask will be executed.
     */
    public TaskRunner(Described service, BillingTask task,
                      List<Receipt> items, BillingTask.TaskType taskType) {
        this.service = service;
        this.task = task;
        // The list is stored, not copied. The same instance reaches the task and the listener.
        this.items = items;
        this.taskType = taskType;
    }

    /**
     * The ResultCallback setter.
     *
     * @param listener the listener to be notified when the task completes.
     * @return the TaskRunner.
     */
    public TaskRunner setListener(ResultCallback listener) {
        // Set this before execute(). The listener is read on the main thread in onPostExecute.
        this.listener = listener;
        return this;
    }

    /**
     * This runs on the AsyncTask background thread, so BillingTask.execute must not touch the UI.
     */
    @Override
    protected Void doInBackground(Void... params) {
        return runTask(params);
    }

    /**
     * This runs on the main thread. If the AsyncTask is cancelled, onPostExecute is skipped and
     * the listener is never notified.
     */
    @Override
    protected void onPostExecute(Void result) {
        notifyFinished(result);
    }

    protected Void runTask(Void... params) {
        // With a null task or null items nothing runs, but the listener is still notified.
        if (this.task != null && this.items != null) {
            this.task.execute(this.service, this.items, this.taskType);
        }
        return null;
    }

    protected void notifyFinished(Void result) {
        super.onPostExecute(result);
        if (this.listener != null) {
            this.listener.onResult(this.task, this.items);
        }
    }

    public interface ResultCallback {

        /**
         * Notifies that the task completed.
         *
         * @param task  the processed {@link BillingTask}
         * @param items the processed {@link Receipt}
         */
        void onResult(BillingTask task, List<Receipt> items);

    }

}
