package com.garlavo.lidom.ui.callback;

/**
 * Reports the steps of a registration: the username check, a rejected registration's message and
 * the link of the new account.
 */
public interface ViewStateCallback extends BaseCallback {

    void onShowMessage(String msg);

    void onUsernameRejected(String username, String msg);

    void onUsernameCheckFailed();

    void onUsernameAccepted();

    void onLinking();

    void onLinked();
}
