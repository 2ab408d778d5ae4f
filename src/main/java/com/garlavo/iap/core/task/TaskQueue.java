package com.garlavo.iap.core.task;

import com.garlavo.iap.core.Described;
import com.garlavo.iap.core.model.Receipt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This helps execuating well defined billing tasks, support single task and a list of tasks
 * execution.
 */
public class TaskQueue {

    /**
     * The service passed to the executed BillingTasks.
     */
    private final Described service;

    /**
     * A list of BillingTasks should be executed.
     */
    private List<BillingTask> tasks;

    /**
     * Main Constructor.
     *
     * @param service the service passed to the executed BillingTasks.
     */
    public TaskQueue(Described service) {
        this.service = service;
    }

    /**
     * Add a task into tasks list.
     *
     * @param task the BillingTask should be added into the tasks list.
     */
    public void add(BillingTask task) {
        // The list is created on the first add. While it is null, every execute method completes
        // at once without running anything.
        if (null == this.tasks) {
            this.tasks = new ArrayList<BillingTask>();
        }
        this.tasks.add(task);
    }

    /**
     * Execute the BillingTasks defined in the task queue against a single receipt.
     *
     * @param receipt    the result receipt, can be null.
     * @param taskType   which type list of BillingTasks should be executed.
     * @param completion the completion block to inform completed.
     */
    public void executeSingle(Receipt receipt, BillingTask.TaskType taskType,
                              final CompletionCallback completion) {
        // A null receipt or an empty queue calls completion synchronously. Completion must not be
        // null.
        if (null == tasks || null == receipt) {
            completion.onComplete();
            return;
        }

        List<Receipt> items = new ArrayList<Receipt>();
        items.add(receipt);

        executeAll(items, taskType, completion);
    }

    /**
     * Execute the BillingTasks defined in the task queue against a list of receipts.
     *
     * @param receipts   the query results, can be null.
     * @param taskType   which type list of BillingTasks should be executed.
     * @param completion the completion block to inform completed.
     */
    public void executeAll(List<Receipt> receipts, BillingTask.TaskType taskType,
                           final CompletionCallback completion) {
        // Null or empty receipts skip every task, but completion is still called once.
        if (this.tasks == null || receipts == null || receipts.isEmpty()) {
            completion.onComplete();
            return;
        }
        // Every queued task runs in insertion order, whatever taskType is. Adding a task during a
        // run makes the ArrayList iterator throw ConcurrentModificationException on next().
        executeFrom(this.tasks.iterator(), receipts, taskType, completion);
    }

    /**
     * Recursively execute tasks.
     *
     * @param iterator   the iterator of BillingTasks.
     * @param receipts   the Receipt should be executed.
     * @param taskType   which type list of BillingTasks should be executed.
     * @param completion the completion block to inform completed.
     */
    protected void executeFrom(final Iterator<BillingTask> iterator,
                               final List<Receipt> receipts,
                               final BillingTask.TaskType taskType,
                               final CompletionCallback completion) {
        if (iterator == null || !iterator.hasNext() || receipts == null || receipts.isEmpty()) {
            completion.onComplete();
            return;
        }
        // The next task starts only after this one reports completion. Consecutive synchronous
        // tasks nest on the stack. Asynchronous ones resume from the runner callback on the main
        // thread.
        BillingTask executedBillingTask = iterator.next();
        this.executeTask(executedBillingTask, receipts, taskType, new CompletionCallback() {
            @Override
            public void onComplete() {
                executeFrom(iterator, receipts, taskType, completion);
            }
        });
    }

    /**
     * Excute one BillingTask.
     *
     * @param task       the BillingTask should be executed.
     * @param receipts   the Receipts should be executed.
     * @param taskType   which type list of BillingTasks should be executed.
     * @param completion the completion block to inform completed.
     */
    protected void executeTask(final BillingTask task,
                               final List<Receipt> receipts,
                               final BillingTask.TaskType taskType,
                               final CompletionCallback completion) {
        if (task == null || receipts == null || receipts.isEmpty()) {
            completion.onComplete();
            return;
        }
        // When true, TaskQueue runs the task on the calling thread. When false, it runs the task
        // in a TaskRunner.
        if (task.isSynchronous()) {
            // If execute throws, completion is never called and the remaining tasks do not run.
            task.execute(this.service, receipts, taskType);
            completion.onComplete();
        } else {
            TaskRunner runner = createRunner(this.service, task, receipts, taskType);
            // The listener is set before execute() so it is in place when onPostExecute runs.
            runner.setListener(new TaskRunner.ResultCallback() {
                @Override
                public void onResult(BillingTask task, List<Receipt> receipts) {
                    completion.onComplete();
                }
            });
            runner.execute();
        }
    }

    /**
     * Create a {@link TaskRunner} instance.
     *
     * @param service the {@link Described} who used this task
     * @param task    the {@link BillingTask} to run
     * @param results the queryResults
     * @param taskType the BillingTaskTypes to run with
     * @return a new {@link TaskRunner} instance
     */
    protected TaskRunner createRunner(Described service, BillingTask task,
                                      List<Receipt> results, BillingTask.TaskType taskType) {
        return new TaskRunner(service, task, results, taskType);
    }

    public interface CompletionCallback {

        /**
         * Notifies that the task executed for all Receipts.
         */
        void onComplete();

    }

}
