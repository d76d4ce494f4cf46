/*
 * Base for looped background work. The constructor builds a RetryScheduler that calls runIteration
 * with the given delay, and subclasses put their work in doWork. start and stop drive that loop
 * and flip the shared running flag. Each iteration reads the flag and either runs doWork or logs a
 * skip and returns a completed false future.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.google.guava.util.concurrent.Futures;
import io.foxtrot.deps.google.guava.util.concurrent.ListenableFuture;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PeriodicWorker {
    private final String name;
    private final RetryScheduler loop;
    // true while stopped (hibernate mode); iterations are skipped then
    protected final AtomicBoolean running = new AtomicBoolean(false);
    protected final Logger logger;
    protected final ScheduledExecutor executor;
    protected final ErrorHandler scheduler;

    public PeriodicWorker(String name, ScheduledExecutor executor, ErrorHandler scheduler, long delay, Logger logger) {
        this.name = name;
        this.scheduler = scheduler;
        this.logger = logger;
        this.executor = executor;
        // The loop holds a lambda, not doWork itself, so every run passes through the running
        // check in runIteration.
        this.loop = RetryScheduler.of(executor, () -> runIteration(), scheduler, delay);
    }

    public void start() {
        this.loop.start();
        this.running.set(false);
    }

    public void stop() {
        this.loop.stop();
        this.running.set(true);
    }

    public void flush() {
        // This triggers an extra run through the loop rather than calling doWork directly, so it
        // still goes through runIteration's check.
        this.loop.runIfNotPaused();
    }

    protected void reschedule(long delay) {
        this.loop.setDelay(delay);
    }

    private ListenableFuture<Boolean> runIteration() {
        // A false flag means the worker is active. Only then does doWork run, and its future
        // becomes the iteration's result.
        if (!this.running.get()) {
            this.logger.verbose(StringUtils.format("Running Loop for: %s", this.name));
            return doWork();
        }
        this.logger.verbose(StringUtils.format("Skipping %s, due to hibernate mode", this.name));
        return Futures.immediateFuture(false);
    }

    protected abstract ListenableFuture<Boolean> doWork();
}
