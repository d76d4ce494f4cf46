/*
 * Two entry points for errors. runGuarded wraps a future on a given executor with a rethrow flag,
 * which RetryScheduler passes as false. handleError takes one throwable with a segregate flag.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.google.guava.util.concurrent.ListenableFuture;

public interface ErrorHandler
{
    <T> ListenableFuture<T> runGuarded(final ListenableFuture<T> action,
                                       final ListeningExecutor executor,
                                       boolean rethrow);

    void handleError(final Throwable ex, final boolean segregate);
}
