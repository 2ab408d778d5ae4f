/*
 * Callback that receives a value of type T together with an Event.
 */
package com.garlavo.engine.ui.callback;

public interface EventListener<T> {
	public void onEvent(T t, Event event);
}
