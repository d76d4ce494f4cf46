/*
 * Keeps the set of standing errors and pushes it to listeners. addErrors and removeErrors first
 * change activeErrors. They then post the whole current set, not just the change, to every
 * listener's Handler and log one event through eventBus. registerListener sends the current set to
 * the new listener alone, and only when that set is not empty. Warnings are not stored:
 * notifyWarning posts each one to all listeners and logs it. Listeners and errors live in
 * concurrent sets, and callbacks run on each listener's Handler thread rather than the caller's.
 */
package io.foxtrot.android.sdk.state;

import io.foxtrot.android.sdk.events.EventSink;
import io.foxtrot.android.sdk.internal.Logger;
import io.foxtrot.android.sdk.internal.SDKEventFactory;
import io.foxtrot.deps.annimon.stream.Stream;
import io.foxtrot.deps.google.guava.base.Preconditions;
import io.foxtrot.deps.google.guava.collect.Sets;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * The ErrorStateDispatcherImpl handles dispatching errors and warnings to previously registered
 * listeners as well as storing them so registerListener can notify newly attached listeners of the
 * outstanding errors.
 */
public class ErrorStateDispatcherImpl implements ErrorStateDispatcher {
    private final Set<ErrorStateListener> listeners;

    /**
     * Holds each error at most once. Adding an error that is already present, or removing one that
     * is absent, leaves the set as it was but still triggers a full dispatch.
     */
    private final Set<ErrorState> activeErrors;

    private final Logger logger;
    private final EventSink eventBus;
    private final SDKEventFactory eventFactory;

    private ErrorStateDispatcherImpl(Logger logger, EventSink eventBus, SDKEventFactory eventFactory) {
        this.listeners = Sets.newConcurrentHashSet();
        this.activeErrors = Sets.newConcurrentHashSet();
        this.logger = logger;
        this.eventBus = eventBus;
        this.eventFactory = eventFactory;
    }

    public static ErrorStateDispatcher create(Logger logger, EventSink eventBus, SDKEventFactory eventFactory) {
        return new ErrorStateDispatcherImpl(logger, eventBus, eventFactory);
    }

    @Override
    /**
     * Adds new errors
     */
    public void addErrors(EnumSet<ErrorState> errors) {
        activeErrors.addAll(errors);
        dispatchErrors(listeners);
    }

    @Override
    /**
     * Removes old errors
     */
    public void removeErrors(EnumSet<ErrorState> errors) {
        activeErrors.removeAll(errors);
        dispatchErrors(listeners);
    }

    @Override
    /**
     * Delivers warnings to subscribers
     */
    public void notifyWarning(FoxtrotRoutingWarning warning) {
        dispatchWarning(listeners, warning);
    }

    @Override
    /**
     * Adds listener to listener set and notifies it of outstanding errors
     */
    public void registerListener(ErrorStateListener listener) {
        // A listener whose getHandler returns null is rejected with NullPointerException before it
        // is added, because every callback is posted to that Handler.
        Preconditions.checkNotNull(listener.getHandler(), "handler cannot be null");
        listeners.add(listener);
        if (!activeErrors.isEmpty()) {
            // Only the new listener is targeted, so existing listeners are not told again. The
            // event is still logged once for this registration.
            dispatchErrors(Collections.singleton(listener));
        }
    }

    @Override
    public void unregisterListener(ErrorStateListener listener) {
        listeners.remove(listener);
    }

    private void dispatchErrors(Set<ErrorStateListener> targets) {
        // EnumSet.copyOf on a plain collection throws IllegalArgumentException when the collection
        // is empty, hence noneOf for that case. Removing the last error therefore sends every
        // listener an empty set.
        final EnumSet<ErrorState> finalErrors = activeErrors.isEmpty() ? EnumSet.noneOf(ErrorState.class) : EnumSet.copyOf(activeErrors);
        Stream.of(targets).forEach(listener -> postErrors(finalErrors, listener));
        eventBus.log(eventFactory.createErrorStateListenerOnErrorsEvent(EnumSet.copyOf(finalErrors)));
    }

    private static void deliverErrors(ErrorStateListener listener, EnumSet errors) {
        // Copied per delivery so each listener gets its own set. One listener changing its set
        // cannot affect another listener or the logged snapshot.
        listener.onErrors(EnumSet.copyOf(errors));
    }

    private void postErrors(EnumSet errors, ErrorStateListener listener) {
        // A post that fails (Handler.post returns false) is only logged. That listener misses this
        // snapshot until the next dispatch.
        boolean posted = listener.getHandler().post( () -> deliverErrors(listener, errors) );
        if (!posted) {
            logger.error("Failed to post onErrors() callback to Handler");
        }
    }

    private void dispatchWarning(Set<ErrorStateListener> targets, @Nonnull FoxtrotRoutingWarning warning) {
        Stream.of(targets).forEach(listener -> postWarning(warning, listener));
        eventBus.log(eventFactory.createErrorStateWarningEvent(warning));
    }

    private void postWarning(FoxtrotRoutingWarning warning, ErrorStateListener listener) {
        boolean posted = listener.getHandler().post( () -> deliverWarning(listener, warning) );
        if (!posted) {
            logger.error("Failed to post onWarnings() callback to Handler");
        }
    }

    private static void deliverWarning(ErrorStateListener listener, FoxtrotRoutingWarning warning) {
        listener.onWarning(warning);
        // Both callbacks fire: the single-warning form first, then the deprecated set form with a
        // one-element set holding the warning's type.
        listener.onWarnings(EnumSet.of(warning.getType()));
    }
}
