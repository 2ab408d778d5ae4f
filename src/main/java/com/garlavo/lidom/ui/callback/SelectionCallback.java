package com.garlavo.lidom.ui.callback;

/**
 * Reports the outcome of a device link: linked, or failed with the server's message and code.
 */
public interface SelectionCallback extends BaseCallback {

    void onLinkFailed(String message, String code);

    void onLinked();
}
