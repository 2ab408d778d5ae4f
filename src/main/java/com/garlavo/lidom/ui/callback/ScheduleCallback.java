/*
 * Delivers a loaded schedule and reports loading start and stop, besides errors and messages.
 */
package com.garlavo.lidom.ui.callback;

import com.garlavo.lidom.bean.ScheduleWrapper;

public interface ScheduleCallback extends BaseCallback {

    void onScheduleLoaded(ScheduleWrapper scheduleWrapper);

    void onLoadingChanged(boolean loading);
}
