/*
 * Stand-in for Crashlytics (com.crashlytics.android), which no public registry serves. A crash is
 * written to the Android log, not reported, and then handed to the previous handler.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public void start() {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                Log.e("Crashlytics", "crash in " + thread.getName(), e);
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            }
        });
    }
}
