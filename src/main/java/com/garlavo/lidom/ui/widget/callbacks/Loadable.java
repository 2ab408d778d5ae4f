/*
 * Callback contract for components that can be told to load.
 */
package com.garlavo.lidom.ui.widget.callbacks;

public interface Loadable
{
    void load();
}
