/*
 * Predicate deciding whether a given menu item is accepted.
 */
package com.garlavo.app.core.support;

import com.garlavo.engine.application.data.MenuItem2;

public interface EventFilter {
    boolean accepts(MenuItem2 menuItem);
}
