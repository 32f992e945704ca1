/*
 * Keeps a thread-safe set of listeners, plus two shared executors that subclasses such as
 * AsyncNotifier use to run work.
 */
package org.eu.thedoc.basemodule.common;

import java.util.concurrent.ConcurrentHashMap;

import app.files.TaskExecutors;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * Holds a thread-safe set of registered listeners.
 *
 * @param <LISTENER_CLASS> type of the registered listeners.
 */
public abstract class ListenerRegistry<LISTENER_CLASS> {
    protected final ExecutorService executorService = TaskExecutors.getInstance().getIoExecutor();
    protected final Executor executor = TaskExecutors.getInstance().getMainExecutor();
    private final Set<LISTENER_CLASS> listeners;

    public ListenerRegistry() {
        // A set view over a ConcurrentHashMap lets threads add, remove and iterate at the same
        // time without ConcurrentModificationException, and adding an existing listener again
        // still leaves one entry.
        listeners = Collections.newSetFromMap(new ConcurrentHashMap<>(1));
    }

    public final Set<LISTENER_CLASS> getListeners() {
        // Returns a read-only live view rather than a copy, so later adds and removes show through
        // it.
        return Collections.unmodifiableSet(listeners);
    }

    public final void addListener(LISTENER_CLASS listener) {
        listeners.add(listener);
    }

    public final void removeListener(LISTENER_CLASS listener) {
        listeners.remove(listener);
    }
}
