/*
 * Turns route, delivery, device and metric changes into Operation objects and appends them to a
 * PendingOperationRepository, then calls notifyStop on the Broadcaster and tells the
 * StateChangeNotifier that the queue changed. Each public method builds its operation through
 * OperationFactory; most do so inside DatabaseExecutor.runInTransaction, while enqueueRouteRemoval
 * and enqueueRouteLink add theirs directly. Route and delivery ids are looked up in the
 * FlowRouteStore to pair each id with its foxId as a TimestampedKey. Delivery and batch inputs are
 * first split by the store id that getClientIdMap reports, so one operation is queued per store.
 * The notifications always come after the queue write, and the two removal-by-id methods notify
 * only when the route was found.
 */
package io.foxtrot.android.sdk.internal;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;

import io.foxtrot.android.sdk.models.route.FlowDelivery;
import io.foxtrot.android.sdk.models.route.FlowRoute;
import io.foxtrot.android.sdk.models.route.TemporalRouteMeta;
import io.foxtrot.android.sdk.device.metrics.MetricSnapshot;
import io.foxtrot.android.sdk.operations.models.Operation;
import io.foxtrot.android.sdk.route.snapshot.ExtendedRouteSnapshot;
import io.foxtrot.android.sdk.state.StateChangeNotifier;
import io.foxtrot.common.core.models.AssignmentRecord;
import io.foxtrot.common.core.models.TimestampedKey;
import io.foxtrot.common.core.models.route.AttemptWithOperatingHours;
import io.foxtrot.common.core.models.route.DeliveryAttemptRecord;
import io.foxtrot.common.core.models.route.RouteDetails;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.annimon.stream.Stream;
import io.foxtrot.deps.google.guava.collect.ImmutableMap;
import io.foxtrot.deps.google.guava.collect.ImmutableMultimap;
import io.foxtrot.deps.google.guava.collect.ImmutableSet;
import io.foxtrot.deps.google.guava.collect.Multimap;
import io.foxtrot.deps.google.guava.collect.Multimaps;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;

public class DefaultRouteSyncer implements RouteSyncer {
    /**
     * Read only by withAuxSuffix in this class.
     */
    private static final String AUX_ROUTE_SUFFIX = "_aux";
    /**
     * Wraps the store lookups and the addOperation call of every enqueue path except
     * enqueueRouteRemoval and enqueueRouteLink, so both run in one runInTransaction callback.
     */
    private final DatabaseExecutor transactionRunner;
    /**
     * Receives every Operation built in this class: one per call, or one per store group for
     * deliveries and batches. The removal-by-id paths add none when the route is missing.
     */
    private final PendingOperationRepository operationQueue;
    private final OperationFactory operationFactory;
    /**
     * Supplies the foxId for routes and deliveries, and the id-to-store mapping used to split
     * inputs by store.
     */
    private final FlowRouteStore routeStore;
    /**
     * Called with notifyStop after each queue write, always before stateTracker is told.
     */
    private final Broadcaster syncNotifier;
    private final StateChangeNotifier stateTracker;

    /**
     * Private, so instances come only from create.
     */
    private DefaultRouteSyncer(DatabaseExecutor transactionRunner, PendingOperationRepository operationQueue, OperationFactory operationFactory, FlowRouteStore routeStore, Broadcaster syncNotifier, StateChangeNotifier stateTracker) {
        this.transactionRunner = transactionRunner;
        this.operationQueue = operationQueue;
        this.operationFactory = operationFactory;
        this.routeStore = routeStore;
        this.syncNotifier = syncNotifier;
        this.stateTracker = stateTracker;
    }

    /**
     * Returns the instance typed as the RouteSyncer interface.
     */
    public static RouteSyncer create(DatabaseExecutor transactionRunner, PendingOperationRepository operationQueue, OperationFactory operationFactory, FlowRouteStore routeStore, Broadcaster syncNotifier, StateChangeNotifier stateTracker) {
        return new DefaultRouteSyncer(transactionRunner, operationQueue, operationFactory, routeStore, syncNotifier, stateTracker);
    }

    @Override
    public void enqueueRouteRemoval(AssignmentRecord assignmentRecord, RouteDetails routeDetails) {
        // Builds the operation straight from the given RouteDetails, with no store lookup and no
        // transaction.
        final Operation operation = operationFactory.buildRemovalOperation(assignmentRecord, routeDetails);
        operationQueue.addOperation(operation);

        syncNotifier.notifyStop();
        stateTracker.notifyOperationQueueChanged();
    }

    @Override
    public void enqueueRouteLink(AssignmentRecord assignmentRecord, String storeId, String foxId) {
        // Like the removal path, this queues outside a transaction; storeId and foxId go to the
        // factory as given.
        final Operation operation = operationFactory.buildLinkOperation(assignmentRecord, storeId, foxId);
        operationQueue.addOperation(operation);

        syncNotifier.notifyStop();
        stateTracker.notifyOperationQueueChanged();
    }

    @Override
    public void deleteRoute(AssignmentRecord assignmentRecord, String routeId) {
        // A keyed removal is queued only when findByToken finds the route. For an unknown id
        // nothing is queued and neither notifier is called.
        final boolean hasUpdatedOperations = removeRouteAndReport(assignmentRecord, routeId);

        if (hasUpdatedOperations) {
            syncNotifier.notifyStop();
            stateTracker.notifyOperationQueueChanged();
        }
    }

    @Override
    public void enqueueRouteCreation(AssignmentRecord assignmentRecord, String routeId, DateTime startDate) {
        // The route must already be in routeStore, or enqueueTimedRoute throws MessageException.
        // The notifications below run only if runInTransaction returns normally.
        transactionRunner.runInTransaction((definition) -> { enqueueTimedRoute(routeId, assignmentRecord, startDate, definition); });

        syncNotifier.notifyStop();
        stateTracker.notifyOperationQueueChanged();
    }

    private void enqueueTimedRoute(String routeId, AssignmentRecord assignmentRecord, DateTime startDate, DatabaseDefinition definition) {
        // Example: a stored route r1 whose foxId is null gives a key for r1 with an empty
        // Optional; with a foxId set, the Optional holds it.
        final TimestampedKey routeKey = TimestampedKey.create(routeId, Optional.ofNullable(routeStore.findByToken(routeId).orElseThrow(MessageException::new).getFoxId()));

        final Operation operation = operationFactory.buildTimedUpdateOperation(assignmentRecord, routeKey, startDate);
        operationQueue.addOperation(operation);
    }

    private boolean removeRouteAndReport(AssignmentRecord assignmentRecord, String routeId) {
        // True exactly when a keyed removal was queued inside the transaction.
        boolean hasUpdatedOperations = transactionRunner.runInTransaction((definition) -> { return removeRouteFromStore(routeId, assignmentRecord, definition); });
        return hasUpdatedOperations;
    }

    private Boolean removeRouteFromStore(String routeId, AssignmentRecord assignmentRecord, DatabaseDefinition definition) {
        // Optional.map runs removeRoute only for a found route; orElse(false) covers the missing
        // case.
        return routeStore.findByToken(routeId).map(route -> removeRoute(routeId, assignmentRecord, route)).orElse(false);
    }

    private Boolean removeRoute(String routeId, AssignmentRecord assignmentRecord, FlowRoute route) {
        final TimestampedKey routeKey = TimestampedKey.create(routeId, Optional.ofNullable(route.getFoxId()));

        final Operation operation = operationFactory.buildKeyedRemovalOperation(assignmentRecord, routeKey);
        operationQueue.addOperation(operation);

        // Reaching this line means an operation was added, hence true.
        return true;
    }

    @Override
    public void enqueueDeliveryMetas(AssignmentRecord assignmentRecord, Multimap<String, DeliveryAttemptRecord> attempts) {
        // The attempts are grouped by store, and one delivery operation per store is queued within
        // this single transaction.
        transactionRunner.runInTransaction((definition) -> { dispatchDeliveryMetas(attempts, assignmentRecord, definition); });

        syncNotifier.notifyStop();
        stateTracker.notifyOperationQueueChanged();
    }

    private void dispatchDeliveryMetas(Multimap<String, DeliveryAttemptRecord> attempts, AssignmentRecord assignmentRecord, DatabaseDefinition definition) {
        // Empty attempts give an empty grouping, so no operation is queued, yet
        // enqueueDeliveryMetas still notifies.
        final Map<String, Multimap<String, DeliveryAttemptRecord>> entriesByStore = groupByStore(attempts);
        Stream.of(entriesByStore.keySet())
                .forEach(store -> dispatchStoreMetas(assignmentRecord, entriesByStore, store));
    }

    private void dispatchStoreMetas(AssignmentRecord assignmentRecord, Map<String, Multimap<String, DeliveryAttemptRecord>> entriesByStore, String store) {
        enqueueStoreMetas(assignmentRecord, store, entriesByStore.get(store));
    }

    @Override
    public void enqueueDeliveryRecords(AssignmentRecord assignment, Multimap<String, AttemptWithOperatingHours> attempts) {
        // Uses the same grouping as enqueueDeliveryMetas, but for attempts with operating hours,
        // built by buildDeliveryUpdateOperation.
        transactionRunner.runInTransaction((definition) -> { dispatchDeliveryRecords(attempts, assignment, definition); });

        syncNotifier.notifyStop();
        stateTracker.notifyOperationQueueChanged();
    }

    private void dispatchDeliveryRecords(Multimap<String, AttemptWithOperatingHours> attempts, AssignmentRecord assignmentRecord, DatabaseDefinition definition) {
        final Map<String, Multimap<String, AttemptWithOperatingHours>> entriesByStore = groupByStore(attempts);
        Stream.of(entriesByStore.keySet())
                .forEach(store -> dispatchStoreRecords(assignmentRecord, entriesByStore, store));
    }

    private void dispatchStoreRecords(AssignmentRecord assignmentRecord, Map<String, Multimap<String, AttemptWithOperatingHours>> entriesByStore, String store) {
        enqueueStoreRecords(assignmentRecord, store, entriesByStore.get(store));
    }

    private void enqueueStoreRecords(AssignmentRecord assignmentRecord, String store, Multimap<String, AttemptWithOperatingHours> attempts) {
        // Every key must resolve here, because getFoxId is called on the lookup result without a
        // null check.
        final Map<String, FlowDelivery> deliveryLookup = routeStore.getDeliveries(attempts.keySet());

        // Rekeys each delivery id to a TimestampedKey that carries its foxId, keeping the attempt
        // values.
        final Multimap<TimestampedKey, AttemptWithOperatingHours> transformedEntries = Multimaps2.mapKeys(attempts, id -> {
            final FlowDelivery delivery = deliveryLookup.get(id);
            return TimestampedKey.create(id, Optional.ofNullable(delivery.getFoxId()));
        });

        final Operation operation = operationFactory.buildDeliveryUpdateOperation(assignmentRecord, store, transformedEntries);
        operationQueue.addOperation(operation);
    }

    @Override
    public void enqueueDeliveryReplace(AssignmentRecord assignment, Multimap<String, AttemptWithOperatingHours> deliveries) {
        // Mirrors enqueueDeliveryRecords, except that the per-store operation comes from
        // buildDeliveryReplaceOperation.
        transactionRunner.runInTransaction((definition) -> { dispatchDeliveryReplaces(deliveries, assignment, definition); });

        syncNotifier.notifyStop();
        stateTracker.notifyOperationQueueChanged();
    }

    private void dispatchDeliveryReplaces(Multimap<String, AttemptWithOperatingHours> deliveries, AssignmentRecord assignmentRecord, DatabaseDefinition definition) {
        final Map<String, Multimap<String, AttemptWithOperatingHours>> entriesByStore = groupByStore(deliveries);
        Stream.of(entriesByStore.keySet())
                .forEach(store -> dispatchStoreReplaces(assignmentRecord, entriesByStore, store));
    }

    private void dispatchStoreReplaces(AssignmentRecord assignmentRecord, Map<String, Multimap<String, AttemptWithOperatingHours>> entriesByStore, String store) {
        enqueueStoreReplacements(assignmentRecord, store, entriesByStore.get(store));
    }

    private void enqueueStoreReplacements(AssignmentRecord assignmentRecord, String store, Multimap<String, AttemptWithOperatingHours> deliveries) {
        // As in enqueueStoreRecords, every delivery id must be found, since its foxId is read
        // directly.
        final Map<String, FlowDelivery> deliveryLookup = routeStore.getDeliveries(deliveries.keySet());

        final Multimap<TimestampedKey, AttemptWithOperatingHours> transformedEntries = Multimaps2.mapKeys(deliveries, id -> {
            final FlowDelivery delivery = deliveryLookup.get(id);
            return TimestampedKey.create(id, Optional.ofNullable(delivery.getFoxId()));
        });

        final Operation operation = operationFactory.buildDeliveryReplaceOperation(assignmentRecord, store, transformedEntries);
        operationQueue.addOperation(operation);
    }

    // Splits the entries by the store their keys belong to.
    private <T> Map<String, Multimap<String, T>> groupByStore(Multimap<String, T> attempts) {
        // getClientIdMap maps each key to its store id; only the distinct store ids decide the
        // branch below.
        final Map<String, String> storeLookup = routeStore.getClientIdMap(attempts.keySet());
        final Set<String> storeIds = ImmutableSet.copyOf(storeLookup.values());

        // With a single store, the input multimap is returned unchanged under that store and no
        // copy is made. Example: d1 and d2 both in S1 give {S1: original}.
        if (storeIds.size() == 1) {
            final String store = storeIds.iterator().next();
            return ImmutableMap.of(store, attempts);
        } else {
            // Otherwise one builder is created per distinct store. Empty input has zero stores and
            // so yields an empty map.
            final Map<String, ImmutableMultimap.Builder<String, T>> builders = Stream.of(storeIds)
                    .collect(ListCollector.toImmutableMap((store) -> store, (key) -> ImmutableMultimap.builder()));
            Stream.of(attempts.entries())
                    .forEach(entry -> {
                        final String id = entry.getKey();
                        final T value = entry.getValue();
                        // Every key needs an entry in storeLookup so that a builder exists for its
                        // store.
                        final String store = storeLookup.get(id);
                        builders.get(store).put(id, value);
                    });

            // Example: d1->S1, d2->S1, d3->S2 gives {S1: {d1, d2}, S2: {d3}}.
            return Stream.of(builders)
                    .collect(ListCollector.toImmutableMap(Map.Entry::getKey, (entry) -> entry.getValue().build()));
        }
    }

    private void enqueueStoreMetas(AssignmentRecord assignmentRecord, String store, Multimap<String, DeliveryAttemptRecord> attempts) {
        // Same foxId lookup as enqueueStoreRecords; every attempt key must be a known delivery.
        final Map<String, FlowDelivery> deliveryLookup = routeStore.getDeliveries(attempts.keySet());

        final Multimap<TimestampedKey, DeliveryAttemptRecord> transformedEntries = Multimaps2.mapKeys(attempts, id -> {
            final FlowDelivery delivery = deliveryLookup.get(id);
            return TimestampedKey.create(id, Optional.ofNullable(delivery.getFoxId()));
        });

        // One buildDeliveryOperation per store group.
        final Operation operation = operationFactory.buildDeliveryOperation(assignmentRecord, store, transformedEntries);
        operationQueue.addOperation(operation);
    }

    @Override
    public void enqueueRouteBatch(AssignmentRecord assignment, Set<String> routeIds) {
        // Queues one batch operation for each store that the route ids map to.
        transactionRunner.runInTransaction((definition) -> { dispatchRouteBatch(routeIds, assignment, definition); });

        syncNotifier.notifyStop();
        stateTracker.notifyOperationQueueChanged();
    }

    private void dispatchRouteBatch(Set<String> routeIds, AssignmentRecord assignment, DatabaseDefinition definition) {
        final Map<String, String> storeByJob = routeStore.getClientIdMap(routeIds);
        // Guava's Multimaps.index rejects null keys, so every route id must have a store in
        // storeByJob. Example: r1 and r2 in S1 and r3 in S2 index to S1->[r1, r2] and S2->[r3].
        final Multimap<String, String> routeIdsByStore = Multimaps.index(routeIds, storeByJob::get);

        Stream.of(routeIdsByStore.keySet())
                .forEach(store -> dispatchBatchStore(assignment, routeIdsByStore, store));
    }

    private void dispatchBatchStore(AssignmentRecord assignment, Multimap<String, String> routeIdsByStore, String store) {
        // Copies this store's ids into a set for enqueueStoreBatch.
        final Set<String> ids = ImmutableSet.copyOf(routeIdsByStore.get(store));
        enqueueStoreBatch(assignment, store, ids);
    }

    private void enqueueStoreBatch(AssignmentRecord assignment, String store, Set<String> routeIds) {
        // Ids are resolved through getDeliveries. Each must be present, because the result is
        // dereferenced below.
        final Map<String, FlowDelivery> deliveryByRoute = routeStore.getDeliveries(ImmutableSet.copyOf(routeIds));

        // Each route id becomes a TimestampedKey with the foxId read from getDeliveries, and the
        // keys are collected into an immutable set.
        final Set<TimestampedKey> idPairs = Stream.of(routeIds)
                .map(id -> {
                    final FlowDelivery delivery = deliveryByRoute.get(id);
                    return TimestampedKey.create(id, Optional.ofNullable(delivery.getFoxId()));
                })
                .collect(ListCollector.toImmutableSet());

        final Operation operation = operationFactory.buildBatchOperation(assignment, store, idPairs);
        operationQueue.addOperation(operation);
    }

    @Override
    public void enqueueUpdate(AssignmentRecord assignmentRecord, DeviceInfo deviceInfo) {
        // Device info needs no store lookup; the factory builds the operation from it directly.
        transactionRunner.runInTransaction((definition) -> { dispatchUpdate(assignmentRecord, deviceInfo, definition); });

        syncNotifier.notifyStop();
        stateTracker.notifyOperationQueueChanged();
    }

    private void dispatchUpdate(AssignmentRecord assignmentRecord, DeviceInfo deviceInfo, DatabaseDefinition definition) {
        final Operation operation = operationFactory.buildUpdateOperation(assignmentRecord, deviceInfo);
        operationQueue.addOperation(operation);
    }

    @Override
    public void enqueueEvent(AssignmentRecord assignment, long routeId, long time, String timezone, SyncDataType type, Map<String, Object> bundle, int version, int bypassVersion) {
        // All event fields pass unchanged to buildEventOperation inside the transaction.
        transactionRunner.runInTransaction((definition) -> { dispatchEvent(assignment, routeId, time, timezone, type, bundle, version, bypassVersion, definition); });

        syncNotifier.notifyStop();
        stateTracker.notifyOperationQueueChanged();
    }

    private void dispatchEvent(AssignmentRecord assignment, long routeId, long time, String timezone, SyncDataType type, Map bundle, int version, int bypassVersion, DatabaseDefinition definition) {
        final Operation operation = operationFactory.buildEventOperation(assignment, routeId, time, timezone, type, bundle, version, bypassVersion);
        operationQueue.addOperation(operation);
    }

    @Override
    public void enqueueMetrics(AssignmentRecord assignment, Collection<MetricSnapshot> metrics) {
        // The metrics collection goes to buildMetricsOperation as one operation, with no per-store
        // split.
        transactionRunner.runInTransaction((definition) -> { dispatchMetrics(assignment, metrics, definition); });

        syncNotifier.notifyStop();
        stateTracker.notifyOperationQueueChanged();
    }

    private void dispatchMetrics(AssignmentRecord assignment, Collection<MetricSnapshot> metrics, DatabaseDefinition definition) {
        final Operation operation = operationFactory.buildMetricsOperation(assignment, metrics);
        operationQueue.addOperation(operation);
    }

    @Override
    public void enqueueTemporalMetas(AssignmentRecord assignment, List<TemporalRouteMeta> metas) {
        // The metas list is queued as one temporal operation, with no store lookup.
        transactionRunner.runInTransaction((definition) -> { dispatchTemporalMetas(assignment, metas, definition); });

        syncNotifier.notifyStop();
        stateTracker.notifyOperationQueueChanged();
    }

    private void dispatchTemporalMetas(AssignmentRecord assignment, List<TemporalRouteMeta> metas, DatabaseDefinition definition) {
        final Operation operation = operationFactory.buildTemporalOperation(assignment, metas);
        operationQueue.addOperation(operation);
    }

    @Override
    public void removeRouteIfPresent(AssignmentRecord assignmentRecord, String routeId) {
        // Uses the same found-or-not logic as deleteRoute, but queues buildDeleteOperation instead
        // of a keyed removal.
        final boolean hasUpdatedOperations = removeRouteInTransaction(assignmentRecord, routeId);

        if (hasUpdatedOperations) {
            syncNotifier.notifyStop();
            stateTracker.notifyOperationQueueChanged();
        }
    }

    @Override
    public void enqueueSnapshot(ExtendedRouteSnapshot snapshot) {
        // The snapshot carries no assignment record and is the factory's only input here.
        transactionRunner.runInTransaction((definition) -> { dispatchSnapshot(snapshot, definition); });

        syncNotifier.notifyStop();
        stateTracker.notifyOperationQueueChanged();
    }

    private void dispatchSnapshot(ExtendedRouteSnapshot snapshot, DatabaseDefinition definition) {
        final Operation operation = operationFactory.buildSnapshotOperation(snapshot);
        operationQueue.addOperation(operation);
    }

    @Override
    public void enqueueRouteUpdate(AssignmentRecord assignmentRecord, String routeId, DateTime startDate) {
        // Like enqueueRouteCreation, this needs a stored route and throws MessageException
        // otherwise, but it builds through buildRouteOperationAt.
        transactionRunner.runInTransaction((definition) -> { dispatchRouteCreation(routeId, assignmentRecord, startDate, definition); });

        syncNotifier.notifyStop();
        stateTracker.notifyOperationQueueChanged();
    }

    private void dispatchRouteCreation(String routeId, AssignmentRecord assignmentRecord, DateTime startDate, DatabaseDefinition definition) {
        final TimestampedKey routeKey = TimestampedKey.create(routeId, Optional.ofNullable(routeStore.findByToken(routeId).orElseThrow(MessageException::new).getFoxId()));

        final Operation operation = operationFactory.buildRouteOperationAt(assignmentRecord, routeKey, startDate);
        operationQueue.addOperation(operation);
    }

    /**
     * Example: "r1" becomes "r1_aux"; a null text gives "null_aux" through Java string
     * concatenation.
     */
    public static String withAuxSuffix(String text) {
        return text + AUX_ROUTE_SUFFIX;
    }

    private boolean removeRouteInTransaction(AssignmentRecord assignmentRecord, String routeId) {
        // True only when removeStoredRouteEntry queued a delete inside the transaction.
        boolean hasUpdatedOperations = transactionRunner.runInTransaction((definition) -> { return removeStoredRoute(routeId, assignmentRecord, definition); });
        return hasUpdatedOperations;
    }

    private Boolean removeStoredRoute(String routeId, AssignmentRecord assignmentRecord, DatabaseDefinition definition) {
        // A missing route maps to false, so removeRouteIfPresent skips both notifications.
        return routeStore.findByToken(routeId).map(route -> removeStoredRouteEntry(routeId, assignmentRecord, route)).orElse(false);
    }

    private Boolean removeStoredRouteEntry(String routeId, AssignmentRecord assignmentRecord, FlowRoute route) {
        final TimestampedKey routeKey = TimestampedKey.create(routeId, Optional.ofNullable(route.getFoxId()));
        final Operation operation = operationFactory.buildDeleteOperation(assignmentRecord, routeKey);
        operationQueue.addOperation(operation);
        return true;
    }

}
