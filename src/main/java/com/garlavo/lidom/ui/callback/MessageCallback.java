/*
 * Adds nothing to BaseCallback, so implementers only receive errors and messages.
 */
package com.garlavo.lidom.ui.callback;

public interface MessageCallback extends BaseCallback {

}
