/*
 * Contract for a component with start and stop calls and an asynchronous sync that completes with
 * a Boolean.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.google.guava.util.concurrent.ListenableFuture;

public interface Syncable {
    void start();
    void stop();
    ListenableFuture<Boolean> syncAsync();
}
