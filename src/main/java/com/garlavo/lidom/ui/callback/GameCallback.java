/*
 * Delivers a loaded GameWrapper, besides the inherited error and message reports.
 */
package com.garlavo.lidom.ui.callback;

import com.garlavo.lidom.bean.GameWrapper;

public interface GameCallback extends BaseCallback {

    void onGameLoaded(GameWrapper game);
}
