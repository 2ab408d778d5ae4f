/*
 * Callback receiving a list of string items.
 */
package com.garlavo.app.core.support;

import java.util.List;

public interface ListCallback {
    void onItems(List<String> items);
}
