/*
 * Lets owners switch the periodic upload on and off with start and stop, and force an immediate
 * pass with flush.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.google.guava.util.concurrent.ListenableFuture;

/**
 * Uploads the recorded route activities (route version seen at a time) while started.
 */
public interface RouteActivityController {

    void start();

    void stop();

    /**
     * Queues every recorded activity now; the future completes once they are queued.
     */
    ListenableFuture<Void> flush();
}
