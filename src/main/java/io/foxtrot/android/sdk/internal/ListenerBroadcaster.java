/*
 * Fans sync events out to each registered SyncListener, held in a concurrent set. Lifecycle events
 * call the matching listener method directly, while typed events go through small static dispatch
 * helpers. Message and error notifications reach no listener because their helpers are empty.
 * Listeners are never removed, and adding the same instance twice keeps a single entry.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.annimon.stream.Stream;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ListenerBroadcaster implements Broadcaster {

    private final Set<SyncListener> listeners;

    private ListenerBroadcaster() {
        // ConcurrentHashMap backing gives weakly consistent iteration. A listener added during a
        // broadcast may or may not get that event, and no ConcurrentModificationException is
        // thrown.
        listeners = Collections.newSetFromMap(new ConcurrentHashMap<>());
    }

    /**
     * Returns the interface type, so callers see only Broadcaster.
     */
    public static Broadcaster create() {
        return new ListenerBroadcaster();
    }

    @Override
    public void addListener(SyncListener listener) {
        listeners.add(listener);
    }

    @Override
    public void notifyEnabledChanged(boolean enabled) {
        // Listeners run on the calling thread in the set's unspecified order, and a listener that
        // throws stops delivery to those not yet reached.
        Stream.of(listeners).forEach(listener -> dispatchEnabledChanged(enabled, listener));
    }

    @Override
    public void notifyStart() {
        Stream.of(listeners).forEach(listener -> listener.onStart());
    }

    @Override
    public void notifyStop() {
        Stream.of(listeners).forEach(listener -> listener.onStop());
    }

    @Override
    public void notifyMessage(String message) {
        Stream.of(listeners).forEach(listener -> dispatchMessage(message, listener));
    }

    @Override
    public void notifyError(String reason, Throwable e) {
        Stream.of(listeners).forEach(listener -> dispatchError(reason, e, listener));
    }

    @Override
    public void notifyCancel() {
        Stream.of(listeners).forEach(listener -> listener.onCancel());
    }

    @Override
    public void notifyUpdate(KeyValueReader kv) {
        Stream.of(listeners).forEach(listener -> dispatchUpdate(kv, listener));
    }

    @Override
    public void notifyFinish() {
        Stream.of(listeners).forEach(listener -> listener.onFinish());
    }

    @Override
    public void notifyIdsChanged(Set<Long> ids) {
        Stream.of(listeners).forEach(listener -> dispatchIdsChanged(ids, listener));
    }

    @Override
    public void notifyNamesChanged(Set<String> names) {
        Stream.of(listeners).forEach(listener -> dispatchNamesChanged(names, listener));
    }

    private static void dispatchMessage(String message, SyncListener l) {
        // messages are not passed on to listeners
    }

    private static void dispatchError(String message, Throwable e, SyncListener l) {
        // errors are not passed on to listeners
    }

    private static void dispatchEnabledChanged(boolean enabled, SyncListener l) {
        l.onEnabledChanged(enabled);
    }

    /**
     * The raw Set parameter hands each listener the same set instance the caller passed, with no
     * copy.
     */
    private static void dispatchIdsChanged(Set ids, SyncListener l) {
        l.onIdsChanged(ids);
    }

    private static void dispatchNamesChanged(Set names, SyncListener l) {
        l.onNamesChanged(names);
    }

    private static void dispatchUpdate(KeyValueReader opt, SyncListener l) {
        l.onUpdate(opt);
    }
}
