/*
 * Callback contract for components that can be told to refresh.
 */
package com.garlavo.lidom.ui.widget.callbacks;

public interface Refreshable
{
    void refresh();
}
