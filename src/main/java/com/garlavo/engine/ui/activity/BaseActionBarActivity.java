package com.garlavo.engine.ui.activity;

import android.os.Bundle;
import android.util.SparseArray;

/**
 * Turns the framework lifecycle into the hooks its subclasses override: onActivityCreate from
 * onCreate, onActivityPostCreate from onPostCreate, onActivityDestroy and releaseResources from
 * onDestroy. Tasks given to runTask wait for the screen to be resumed.
 */
public class BaseActionBarActivity extends CommonActivity {

    private boolean resumed;
    private boolean destroyed;

    /**
     * Deferred tasks by id; a later task with the same id replaces the earlier one.
     */
    private final SparseArray<Runnable> pendingTasks = new SparseArray<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onActivityCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        onActivityPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        while (pendingTasks.size() > 0 && resumed) {
            Runnable task = pendingTasks.valueAt(0);
            pendingTasks.removeAt(0);
            task.run();
        }
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        onActivityDestroy();
        releaseResources();
        destroyed = true;
        super.onDestroy();
    }

    protected void onActivityCreate(Bundle savedInstanceState) {
    }

    protected void onActivityPostCreate(Bundle savedInstanceState) {
    }

    protected void onActivityDestroy() {
    }

    /**
     * Called once from onDestroy, after onActivityDestroy. Drops the tasks still waiting.
     */
    public void releaseResources() {
        pendingTasks.clear();
    }

    /**
     * True between onResume and onPause.
     */
    public boolean isActivityResumed() {
        return resumed;
    }

    public boolean isFinishingOrDestroyed() {
        return isFinishing() || destroyed;
    }

    /**
     * Runs the task now while resumed, otherwise on the next onResume.
     */
    public void runTask(int id, Runnable task) {
        if (resumed) {
            task.run();
        } else {
            pendingTasks.put(id, task);
        }
    }
}
