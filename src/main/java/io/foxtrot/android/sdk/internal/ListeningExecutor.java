/*
 * Wraps a Guava ListeningExecutorService so that every transformation, fallback and callback made
 * through it runs on that one executor, with no executor passed at each call. Plain submit passes
 * work straight through. submitNested flattens a task that itself returns a future. whenDone
 * attaches an action that runs whether the future succeeds or fails. ScheduledExecutor extends
 * this class, and RetryScheduler chains submitNested, whenDone and addCallback to run its passes.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.google.guava.base.Function;
import io.foxtrot.deps.google.guava.util.concurrent.AsyncFunction;
import io.foxtrot.deps.google.guava.util.concurrent.FutureCallback;
import io.foxtrot.deps.google.guava.util.concurrent.Futures;
import io.foxtrot.deps.google.guava.util.concurrent.ListenableFuture;
import io.foxtrot.deps.google.guava.util.concurrent.ListeningExecutorService;
import io.foxtrot.deps.google.guava.util.concurrent.SettableFuture;

import java.util.concurrent.Callable;

public class ListeningExecutor
{
    private final ListeningExecutorService executor;

    protected ListeningExecutor(final ListeningExecutorService executor)
    {
        this.executor = executor;
    }

    public static ListeningExecutor of(final ListeningExecutorService executor)
    {
        return new ListeningExecutor(executor);
    }

    public <I, O> ListenableFuture<O> transform(final ListenableFuture<I> future, final Function<? super I, ? extends O> transform)
    {
        return Futures.transform(future, transform, executor);
    }

    public <I, O> ListenableFuture<O> transformAsync(final ListenableFuture<I> future, final AsyncFunction<? super I, ? extends O> transform)
    {
        return Futures.transformAsync(future, transform, executor);
    }

    public <V, X extends Throwable> ListenableFuture<V> catching(final ListenableFuture<? extends V> future, final Class<X> exceptionType, final Function<? super X, ? extends V> fallback)
    {
        return Futures.catching(future, exceptionType, fallback, executor);
    }

    public <V, X extends Throwable> ListenableFuture<V> catchingAsync(final ListenableFuture<? extends V> future, final Class<X> exceptionType, final AsyncFunction<? super X, ? extends V> fallback)
    {
        return Futures.catchingAsync(future, exceptionType, fallback, executor);
    }

    /**
     * Runs action once the future settles and keeps the outcome. On success the result passes
     * through applyAndReturn unchanged. On failure the catching step runs action and then rethrows
     * through Exceptions.asRuntime, so the returned future still fails.
     */
    public <I> ListenableFuture<I> whenDone(final ListenableFuture<I> future, final Action action)
    {
        final ListenableFuture<Object> onSuccess = this.transform(future, new Function<I, Object>()
        {
            @Override
            public Object apply(final I result)
            {
                return applyAndReturn(action, result);
            }
        });

        // catching infers Object from onSuccess, so the result is cast through a wildcard back to
        // the input's type. On success the value is the original result.
        return (ListenableFuture<I>) (ListenableFuture<?>) this.catching(onSuccess, Throwable.class, new Function<Throwable, I>()
        {
            @Override
            public I apply(final Throwable throwable)
            {
                return (I)applyAndRethrow(action, throwable);
            }
        });
    }

    private static Object applyAndReturn(final Action action, final Object value)
    {
        action.apply();
        return value;
    }

    private static Object applyAndRethrow(final Action action, final Throwable ex)
    {
        action.apply();
        // Declared to return Object only so it fits the fallback Function. It never returns
        // normally, because it always ends in a throw.
        throw Exceptions.asRuntime(ex);
    }

    public <T> ListenableFuture<T> submit(final Callable<T> runnable)
    {
        return executor.submit(runnable);
    }

    /**
     * Runs async on the executor and returns a future that follows the future async produces. The
     * caller gets one level of future instead of a future of a future.
     */
    public <T> ListenableFuture<T> submitNested(final Callable<ListenableFuture<T>> async)
    {
        // Created before submission so it can be returned at once, before async has run.
        final SettableFuture<T> marker = SettableFuture.create();

        executor.submit(() -> completeFrom(marker, async));
        return marker;
    }

    private static <T>void completeFrom(final SettableFuture<T> marker, final Callable<ListenableFuture<T>> async)
    {
        try
        {
            final ListenableFuture<T> future = async.call();
            // setFuture makes marker complete with the inner future's result, failure or
            // cancellation.
            marker.setFuture(future);
        }
        catch (Exception ex)
        {
            // If async throws before yielding a future, marker fails with that exception. Without
            // this, marker would never complete.
            marker.setException(ex);
        }
    }

    public ListenableFuture<?> submit(final Runnable runnable)
    {
        return executor.submit(runnable);
    }

    public <V> void addCallback(final ListenableFuture<V> future, final FutureCallback<? super V> callback)
    {
        // The callback runs on the wrapped executor, not on the thread that completes the future.
        Futures.addCallback(future, callback, executor);
    }
}
