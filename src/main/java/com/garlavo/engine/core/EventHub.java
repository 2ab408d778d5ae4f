/*
 * Keeps one process-wide list of listeners; the copy-on-write list lets adds happen safely while
 * other threads iterate over it.
 */
package com.garlavo.engine.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The application-wide set of event listeners.
 */
public class EventHub {

    private static final EventHub INSTANCE = new EventHub();

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public static EventHub getInstance() {
        return INSTANCE;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public interface Listener {
    }
}
