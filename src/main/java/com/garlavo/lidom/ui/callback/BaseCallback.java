/*
 * Shared error and message reporting that every UI callback interface here extends.
 */
package com.garlavo.lidom.ui.callback;

public interface BaseCallback {

    void onError(Exception e);

    void onMessage(String message);
}
