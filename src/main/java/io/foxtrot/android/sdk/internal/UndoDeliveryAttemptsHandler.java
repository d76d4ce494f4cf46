/*
 * Handles UNDO_DELIVERY_ATTEMPTS operations by asking the remote client to remove stops. handle
 * submits the work to the executor. The work checks the operation, parses the auth token and
 * delivery ids, and resolves each delivery to a numeric id. It uses the delivery's own foxId when
 * present, or otherwise a value looked up through AddDeliveryAttemptsHandler.loadFoxIds. Removal
 * is skipped and success returned when no ids resolve.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.operations.models.DeliveryQueueGroup;
import io.foxtrot.android.sdk.operations.models.Operation;
import io.foxtrot.common.core.models.AssignmentRecord;
import io.foxtrot.common.core.models.TimestampedKey;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.annimon.stream.Stream;
import io.foxtrot.deps.annimon.stream.function.Function;
import io.foxtrot.deps.google.guava.base.Preconditions;
import io.foxtrot.deps.google.guava.util.concurrent.Futures;
import io.foxtrot.deps.google.guava.util.concurrent.ListenableFuture;

import java.util.Map;
import java.util.Set;

public class UndoDeliveryAttemptsHandler implements OperationHandler {

  /**
   * Despite its name, this holds the DatabaseExecutor that loadFoxIds uses for its lookup.
   */
  private final DatabaseExecutor pendingStore;
  private final FlowRouteStore deliveryRecords;
  private final RouteRepository remoteClient;
  private final ScheduledExecutor executor;

  private UndoDeliveryAttemptsHandler(DatabaseExecutor pendingStore,
      FlowRouteStore deliveryRecords, RouteRepository remoteClient, ScheduledExecutor executor) {
    this.pendingStore = pendingStore;
    this.deliveryRecords = deliveryRecords;
    this.remoteClient = remoteClient;
    this.executor = executor;
  }

  public static UndoDeliveryAttemptsHandler create(DatabaseExecutor pendingStore,
      FlowRouteStore deliveryRecords, RouteRepository remoteClient, ScheduledExecutor executor) {
    return new UndoDeliveryAttemptsHandler(pendingStore, deliveryRecords, remoteClient, executor);
  }

  @Override public ListenableFuture<Void> handle(Operation operation) {
    return executeAsync(operation);
  }

  ListenableFuture<Void> executeAsync(final Operation operation) {
    // undoAttempts is passed as a lambda, so its checks and parsing run when the executor invokes
    // it, not while handle is running.
    return executor.submitNested(() -> undoAttempts(operation));
  }

  private ListenableFuture<Void> undoAttempts(Operation operation) throws Exception {
    Preconditions.checkArgument(
        operation.getOperation().equals(RouteOperation.UNDO_DELIVERY_ATTEMPTS.getValue()),
        "Must be UNDO_DELIVERY_ATTEMPTS operation");
    // Only version 1 is accepted; other versions fail the argument check.
    Preconditions.checkArgument(operation.getVersion() == 1, "Must be version 1");

    return undoForOperations(ModelGson.parseCoordinates(operation.getAuthToken()),
        ModelGson.parseRouteDeliveries(operation.getParameters()));
  }

  private ListenableFuture<Void> undoForOperations(AssignmentRecord auth,
      DeliveryQueueGroup deliveryQueueGroup) {

    // Maps delivery keys to looked-up ids, using the pending store and delivery records for the
    // given delivery ids.
    Map<String, Long> fetchedOps =
        AddDeliveryAttemptsHandler.loadFoxIds(pendingStore, deliveryRecords,
            deliveryQueueGroup.getDeliveryIds());

    // Each delivery contributes zero or one id, and the set collapses duplicates. For example, A
    // with foxId 5, B with no foxId but mapped to 7, and C with neither give {5, 7}.
    Set<Long> foxIds =
        Stream.of(deliveryQueueGroup.getDeliveryIds())
            .flatMap(new Function<TimestampedKey, Stream<Long>>() {
              @Override public Stream<Long> apply(TimestampedKey deliveryId) {
                return lookupOperations(fetchedOps, deliveryId);
              }
            }).collect(ListCollector.<Long>toImmutableSet());

    // With nothing to remove, the remote call is skipped and an already-completed successful
    // future is returned.
    if (foxIds.isEmpty()) {
      return Futures.immediateFuture(null);
    }

    return remoteClient.removeStops(auth.getAssignment(), foxIds);
  }

  private static Stream<Long> lookupOperations(
      final Map<String, Long> fetchedOps, TimestampedKey deliveryId) {

    // falls back to the looked-up key when the delivery has none of its own
    Optional<Long> either = OptionalUtils.orElseSupplied(deliveryId.getFoxId(),
        () -> findOperation(fetchedOps, deliveryId));

    // An empty Optional becomes an empty stream, so flatMap drops deliveries that resolve to no
    // id.
    return IndexedStreams.optionalToStream(either);
  }

  private static Optional<Long> findOperation(Map<String, Long> fetchedOps,
      TimestampedKey deliveryId) {
    // ofNullable turns a key missing from the map into an empty Optional rather than a null value.
    return Optional.ofNullable(fetchedOps.get(deliveryId.getKey()));
  }
}
