/*
 * Runs a check supplier repeatedly on a scheduled executor. Within a pass, the checker is called
 * again each time it yields true, and the pass ends when it yields false or null or fails. If the
 * scheduler is started, the next pass is then scheduled after the current delay. A one-permit
 * semaphore keeps passes from overlapping, so a pass requested while another runs only schedules
 * its follow-up. start and stop flip the started and paused flags under lock, and stop cancels the
 * pending scheduled pass. runIfNotPaused and runOnce run a single pass outside the schedule.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.annimon.stream.function.Consumer;
import io.foxtrot.deps.annimon.stream.function.Supplier;
import io.foxtrot.deps.google.guava.util.concurrent.FutureCallback;
import io.foxtrot.deps.google.guava.util.concurrent.Futures;
import io.foxtrot.deps.google.guava.util.concurrent.ListenableFuture;
import io.foxtrot.deps.google.guava.util.concurrent.ListenableScheduledFuture;
import io.foxtrot.deps.google.guava.util.concurrent.SettableFuture;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class RetryScheduler
{
    /**
     * started decides whether a finished pass reschedules. paused makes a running check loop exit
     * at its next iteration and blocks runIfNotPaused. Both are volatile because paused is read
     * outside the lock, from callbacks on executor threads.
     */
    private volatile boolean started = false;
    private volatile boolean paused = false;
    private final Object lock = new Object();

    /**
     * Only the most recently scheduled pass is kept here, and only stop cancels it.
     */
    private final AtomicReference<Optional<ListenableFuture<?>>> pending =
            new AtomicReference<>(Optional.<ListenableFuture<?>>empty());

    private final ScheduledExecutor executor;
    private final Supplier<ListenableFuture<Boolean>> checker;
    private final ErrorHandler handler;
    /**
     * Holds one permit, so at most one pass runs at a time. finishRun returns the permit.
     */
    private final Semaphore semaphore;
    private final AtomicLong delayMillis;

    private RetryScheduler(final ScheduledExecutor executor,
                           final Supplier<ListenableFuture<Boolean>> checker,
                           final ErrorHandler handler,
                           final Semaphore semaphore,
                           final long delayMillis)
    {
        this.executor = executor;
        this.checker = checker;
        this.handler = handler;
        this.semaphore = semaphore;
        // Kept atomic so that a setDelay from any thread is seen by the next scheduleNext. A pass
        // that is already scheduled keeps the delay it was given.
        this.delayMillis = new AtomicLong(delayMillis);
    }

    public static RetryScheduler of(final ScheduledExecutor executor,
                                    final Supplier<ListenableFuture<Boolean>> checker,
                                    final ErrorHandler handler,
                                    final long delayMillis)
    {
        final Semaphore semaphore = new Semaphore(1);

        return new RetryScheduler(executor, checker, handler, semaphore, delayMillis);
    }

    public void setDelay(final long delayMillis)
    {
        this.delayMillis.set(delayMillis);
    }

    public void start()
    {
        synchronized (lock)
        {
            // Checked under lock, so a second start while running does nothing. A start after stop
            // clears paused and runs a pass at once, and that pass keeps rescheduling.
            if (!started)
            {
                started = true;
                paused = false;
                execute(true);
            }
        }
    }

    public void stop()
    {
        // cancels any pending instances
        synchronized (lock)
        {
            // Set even when the scheduler was never started, so a stop before start also makes
            // runIfNotPaused do nothing until start is called.
            paused = true;
            if (started)
            {
                started = false;
                final RetryScheduler self = this;
                pending.get().ifPresent(new Consumer<ListenableFuture<?>>()
                {
                    @Override
                    public void accept(final ListenableFuture<?> pending)
                    {
                        self.cancelPending(pending);
                    }
                });
            }
        }
    }

    private void cancelPending(final ListenableFuture<?> pending)
    {
        pending.cancel(true);
        this.pending.set(Optional.<ListenableFuture<?>>empty());
    }

    /**
     * Before any start, paused is false, so this runs a pass. It never schedules a further one.
     */
    public void runIfNotPaused()
    {
        if (!paused)
            runOnce();
    }

    /**
     * Runs a single pass without scheduling a further one.
     */
    ListenableFuture<Void> runOnce()
    {
        return execute(false);
    }

    ListenableFuture<Void> execute(final boolean repeat)
    {
        // tryAcquire never blocks. When another pass holds the permit, this call returns at once
        // with an already completed future.
        if (!semaphore.tryAcquire())
        {
            // already running - only reschedule
            scheduleNext(repeat);
            return Futures.immediateFuture(null);
        }

        final RetryScheduler self = this;

        // submitNested flattens createCheck's future, so attempt completes only when the whole
        // check loop ends.
        final ListenableFuture<Void> attempt = executor.submitNested(() -> self.createCheck());

        // always release, and then continue
        final ListenableFuture<Void> marker = executor.whenDone(attempt, () -> finishRun(repeat));

        // start ignores this guarded future, built with rethrow false, while runOnce returns it to
        // its caller.
        return handler.runGuarded(marker, executor, false);
    }

    /**
     * Without the release, every later pass would fail tryAcquire and do nothing but reschedule.
     */
    private void finishRun(final boolean repeat)
    {
        semaphore.release();
        scheduleNext(repeat);
    }

    private ListenableFuture<Void> createCheck()
    {
        final SettableFuture<Void> marker = SettableFuture.create();
        resolveCheck(marker);
        return marker;
    }

    /**
     * Each true result submits the checker again from inside the callback, so no thread blocks
     * between checks. Example: if the checker yields true, true, false, it is called three times,
     * and then completed is set and the permit released.
     */
    private void resolveCheck(final SettableFuture<Void> completed)
    {
        // loop internally
        if (paused) // stopped externally
        {
            completed.set(null);
            return;
        }

        // checker::get returns a future, so submitNested runs it on the executor and follows that
        // future.
        final ListenableFuture<Boolean> onTest = executor.submitNested(checker::get);
        executor.addCallback(onTest,
                new FutureCallback<Boolean>()
                {
                    @Override
                    public void onSuccess(@Nullable final Boolean result)
                    {
                        handleCheckResult(result);
                    }

                    public void handleCheckResult(@Nullable final Boolean result)
                    {
                        // A null result is treated the same as false and ends the pass.
                        if (result == null || !result)
                            // complete - exit
                            completed.set(null);
                        else
                            // otherwise recurse
                            resolveCheck(completed);
                    }

                    @Override
                    public void onFailure(@Nonnull final Throwable ex)
                    {
                        // A failing check fails the pass. whenDone still releases the permit and
                        // schedules the next pass.
                        completed.setException(ex);
                    }
                });
    }

    private void scheduleNext(final boolean repeat)
    {
        synchronized (lock)
        {
            // repeat is false for runOnce and runIfNotPaused, so those never schedule. started is
            // read under the same lock stop holds, so a pass that ends after stop schedules
            // nothing.
            if (repeat && started)
            {
                final RetryScheduler self = this;
                // The delay is read at this point. For example, with 5000 ms the next pass starts
                // about 5 s after this one ends.
                final ListenableScheduledFuture<ListenableFuture<Void>> future = executor
                        .scheduleCallable(() -> self.runScheduled(), delayMillis.get(), TimeUnit.MILLISECONDS);

                // Replaces the previously stored future without cancelling it.
                pending.set(Optional.<ListenableFuture<?>>of(future));
            }
        }
    }

    private ListenableFuture<Void> runScheduled()
            throws Exception
    {
        // called via scheduler
        return execute(true);
    }
}
