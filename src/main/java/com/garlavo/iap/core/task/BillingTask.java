package com.garlavo.iap.core.task;

import com.garlavo.iap.core.Described;
import com.garlavo.iap.core.model.Receipt;

import java.util.List;

/**
 * A task executed by the {@link TaskQueue} against the receipts of a query or a purchase.
 */
public interface BillingTask {

    /**
     * The type is passed through to every queued task. TaskQueue does not pick tasks by type.
     */
    enum TaskType {
        QUERY,
        PURCHASE
    }

    /**
     * Execute this task.
     *
     * @param service  the service executing this task.
     * @param items    the receipts for this task execution.
     * @param taskType the BillingTaskTypes for this task.
     */
    void execute(Described service, List<Receipt> items, TaskType taskType);

    /**
     * If this task should be executed synchronized or not.
     *
     * @return true if this task should be executed synchronized, otherwise, false.
     */
    boolean isSynchronous();
}
