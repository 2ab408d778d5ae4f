package com.garlavo.lidom.ui.callback;

import com.garlavo.lidom.bean.ProgramWrapper;

/**
 * Delivers a single program. Failures use the inherited onError.
 */
public interface ProgramCallback extends BaseCallback {

    /**
     * on program loaded
     *
     * @param program the loaded program
     */
    void onProgramLoaded(ProgramWrapper program);

}
