/*
 * Declares Callback, a listener with a single no-argument onChanged notification.
 */
package com.garlavo.lidom.ui.widget;

public interface Callbacks {
    public static interface Callback {
        public void onChanged();
    }
}
