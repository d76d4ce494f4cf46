/*
 * Adds delayed scheduling and timeouts to ListeningExecutor over a
 * ListeningScheduledExecutorService. The same service backs the inherited methods, so immediate,
 * delayed and timed work share one pool. RetryScheduler uses scheduleCallable for its next pass.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.google.guava.util.concurrent.Futures;
import io.foxtrot.deps.google.guava.util.concurrent.ListenableFuture;
import io.foxtrot.deps.google.guava.util.concurrent.ListenableScheduledFuture;
import io.foxtrot.deps.google.guava.util.concurrent.ListeningScheduledExecutorService;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class ScheduledExecutor extends ListeningExecutor
{
    private final ListeningScheduledExecutorService scheduledExecutor;

    /**
     * Private, so instances come only from of.
     */
    private ScheduledExecutor(final ListeningScheduledExecutorService scheduledExecutor)
    {
        super(scheduledExecutor);
        this.scheduledExecutor = scheduledExecutor;
    }

    public static ScheduledExecutor of(final ListeningScheduledExecutorService scheduledExecutor)
    {
        return new ScheduledExecutor(scheduledExecutor);
    }

    public <V> ListenableFuture<V> withTimeout(final ListenableFuture<V> future, final long time, final TimeUnit unit)
    {
        // If future is not done within the given time, the returned future fails with a
        // TimeoutException and the input is cancelled. The scheduled service runs that timeout.
        return Futures.withTimeout(future, time, unit, scheduledExecutor);
    }

    public ListenableScheduledFuture<?> scheduleRunnable(final Runnable command, final long delay, final TimeUnit unit)
    {
        return scheduledExecutor.schedule(command, delay, unit);
    }

    /**
     * When command itself returns a future, as in RetryScheduler, the result is a future of a
     * future. The outer future completes as soon as the inner one is returned.
     */
    public <V> ListenableScheduledFuture<V> scheduleCallable(final Callable<V> command, final long delay, final TimeUnit unit)
    {
        return scheduledExecutor.schedule(command, delay, unit);
    }
}
