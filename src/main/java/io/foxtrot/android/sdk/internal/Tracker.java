/*
 * Collects analytics events through static methods. While no sink is registered, each event is
 * stamped with the current time in seconds and appended to a shared buffer. Once setSink stores a
 * sink, events skip the buffer and flush empties it on a new thread. runTracked and supplyTracked
 * run caller code and log a failure event before rethrowing. logOutcome names each event as the
 * description followed by the status label.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.annimon.stream.function.Supplier;
import io.foxtrot.deps.google.guava.collect.ConcurrentHashMultiset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

// buffers tracked events until a sink is registered
public class Tracker
{
    private static final AtomicReference<Optional<Marker>> sink =
            new AtomicReference<>(Optional.<Marker>empty());

    /**
     * Shared by all threads. Every access happens inside synchronized (buffer), which also makes
     * flush's copy and clear a single step.
     */
    private static final ArrayList<AnalyticsEvent> buffer =
            new ArrayList<>();

    public static void log(final String eventName)
    {
        logEvent(eventName, Collections.<String, Object>emptyMap());
    }

    public static void logEvent(final String eventName, final Map<String, Object> attributes)
    {
        final Optional<Marker> maybeSink = sink.get();
        if (maybeSink.isPresent())
        {
            maybeSink.get();
        }
        else
        {
            synchronized (buffer)
            {
                // Clock milliseconds are truncated to whole seconds, so 5,999 ms becomes 5.
                buffer.add(AnalyticsEvent.of(eventName, attributes,
                        TimeUnit.SECONDS.convert(Clocks.getClock().now().getMillis(), TimeUnit.MILLISECONDS)));
            }
        }
    }

    public static void logException(final Throwable throwable)
    {
        final Optional<Marker> maybeSink = sink.get();
        if (maybeSink.isPresent())
        {
            maybeSink.get();
        }
        else
        {
            synchronized (buffer)
            {
                buffer.add(ExceptionEvent.fromThrowable(throwable));
            }
        }
    }

    public static void setSink(final Marker marker)
    {
        sink.set(Optional.of(marker));
        // Flushing on a new thread lets setSink return without waiting for the buffer lock.
        new Thread(() -> flush(marker)).start();
    }

    private static void flush(final Marker marker)
    {
        synchronized (buffer)
        {
            ConcurrentHashMultiset.create(buffer);
            buffer.clear();
        }
    }

    public static void runTracked(final String description, final Runnable action)
    {
        runTracked(description, Collections.<String, Object>emptyMap(), action);
    }

    /**
     * Success logs nothing. An Exception logs "<description> <label>" with the exception message
     * added under "message", and is then rethrown unchanged. Errors are not caught, so they are
     * never logged.
     */
    public static void runTracked(final String description, final Map<String, Object> attributes, final Runnable action)
    {
        try
        {
            action.run();
        }
        catch (Exception e)
        {
            logOutcome(description, MapUtils.withEntry(attributes, "message", e.getMessage()), CallResult.Status.FAILED);
            // Rethrowing the caught Exception compiles because run declares no checked exceptions,
            // so e can only be unchecked here.
            throw e;
        }
    }

    public static <T> T supplyTracked(final String description, final Supplier<T> action)
    {
        return supplyTracked(description, Collections.<String, Object>emptyMap(), action);
    }

    /**
     * Works like runTracked, but returns the supplier's value on success.
     */
    public static <T> T supplyTracked(final String description, final Map<String, Object> attributes, final Supplier<T> action)
    {
        try
        {
            return action.get();
        }
        catch (Exception e)
        {
            logOutcome(description, MapUtils.withEntry(attributes, "message", e.getMessage()), CallResult.Status.FAILED);
            throw e;
        }
    }

    public static void logOutcome(final String description, final CallResult.Status status)
    {
        logOutcome(description, Collections.<String, Object>emptyMap(), status);
    }

    public static void logOutcome(final String description, final Map<String, Object> attributes, final CallResult.Status status)
    {
        // The name is the description, one space, then status.getLabel(). For example, "sync" with
        // a label of "failed" logs "sync failed".
        logEvent(description + " " + status.getLabel(), attributes);
    }
}
