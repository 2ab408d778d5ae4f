package com.garlavo.lidom.ui.callback;

/**
 * Reports a chosen source as a type and name pair, or a reset.
 */
public interface SelectionCallback extends BaseCallback {

    void onSourceSelected(String type, String name);

    void onReset();
}
