/*
 * Delivers a loaded list of programs and reports when loading starts or stops, besides errors and
 * messages.
 */
package com.garlavo.lidom.ui.callback;

import com.garlavo.lidom.bean.ProgramWrapper;

import java.util.List;

public interface ProgramListCallback extends BaseCallback {

    void onProgramsLoaded(List<ProgramWrapper> programs);

    void onLoadingChanged(boolean loading);
}
