package com.garlavo.lidom.ui.callback;

/**
 * Drives the screen states: message, dialog, loading, empty and network error.
 */
public interface ViewStateCallback extends BaseCallback {

    void onShowMessage(String msg);

    void onShowDialog(String title, String msg);

    void onHideLoading();

    void onShowLoading();

    void onShowEmpty();

    void onShowNetworkError();
}
