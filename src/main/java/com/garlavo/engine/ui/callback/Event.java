/*
 * Empty event type, passed as the second argument to EventListener.onEvent.
 */
package com.garlavo.engine.ui.callback;

public class Event {
}
