/*
 * Stores register a ShutdownTask once through addShutdownTask; a later shutdown call then obtains
 * each task's Runnable and reports on one returned future.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.google.guava.util.concurrent.ListenableFuture;

/**
 * Clears the signed-in driver's local state. Stores that keep their own state register a
 * ShutdownTask; its step runs as part of every shutdown.
 */
public interface ShutdownHandler {

    void addShutdownTask(ShutdownTask task);

    /**
     * The future completes once every step has run.
     */
    ListenableFuture<Void> shutdown();

    interface ShutdownTask {
        /**
         * The step to run on shutdown.
         */
        Runnable runShutdownStep();
    }
}
