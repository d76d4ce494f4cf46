/*
 * Contract for a component whose single unit of work returns a ListenableFuture.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.google.guava.util.concurrent.ListenableFuture;

public interface ManagedComponent {
  ListenableFuture<Void> runIteration();
}
