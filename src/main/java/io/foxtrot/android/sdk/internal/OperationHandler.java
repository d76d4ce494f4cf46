/*
 * Contract for handlers: take one Operation and report its outcome as a Void future.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.operations.models.Operation;
import io.foxtrot.deps.google.guava.util.concurrent.ListenableFuture;

public interface OperationHandler {

	ListenableFuture<Void> handle(Operation operation);
}
