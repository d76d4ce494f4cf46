/*
 * Records route snapshots in the background and queues each one for upload once none of its
 * operation ids are pending and no stored locations remain in its range. createSnapshot returns an
 * id/routeId key at once and saves the full snapshot on the task executor. On every id or name
 * change broadcast, syncSnapshots rechecks all stored snapshots. A snapshot is queued only if it
 * has not been queued before and both conditions hold. Enqueueing and setting flushNotifyQueued
 * run in one transaction, so later syncs skip that snapshot.
 */
package io.foxtrot.android.sdk.route.snapshot;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;

import io.foxtrot.android.sdk.internal.Broadcaster;
import io.foxtrot.android.sdk.internal.Clocks;
import io.foxtrot.android.sdk.internal.DatabaseExecutor;
import io.foxtrot.android.sdk.internal.FlowRouteStore;
import io.foxtrot.android.sdk.internal.IgnoredRouteFilter;
import io.foxtrot.android.sdk.internal.ListCollector;
import io.foxtrot.android.sdk.internal.LocationStore;
import io.foxtrot.android.sdk.internal.PendingOperationRepository;
import io.foxtrot.android.sdk.internal.RouteSyncer;
import io.foxtrot.android.sdk.internal.ScheduledExecutor;
import io.foxtrot.android.sdk.internal.SyncListener;
import io.foxtrot.android.sdk.models.IdGenerator;
import io.foxtrot.android.sdk.models.route.FlowRoute;
import io.foxtrot.common.core.models.AssignmentRecord;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.annimon.stream.Stream;
import io.foxtrot.deps.google.guava.util.concurrent.ListenableFuture;

import java.util.Collections;
import java.util.Set;

public class RouteSnapshotRepositoryImpl implements RouteSnapshotRepository {

    private final IgnoredRouteFilter snapshotStore;
    private final ScheduledExecutor taskExecutor;
    private final PendingOperationRepository operationIdsProvider;
    private final LocationStore locationRangeResolver;
    private final RouteSyncer uploader;
    private final DatabaseExecutor transactionRunner;
    private final FlowRouteStore flowRouteStore;
    /**
     * Field initialisers run before the constructor body, so this listener is non-null when it is
     * registered with the broadcaster. Both callbacks ignore their argument and trigger a full
     * resync.
     */
    SyncListener changeListener = new SyncListener() {
        @Override
        public void onIdsChanged(Set<Long> ids) {
            refreshSnapshots();
        }

        @Override
        public void onNamesChanged(Set<String> names) {
            refreshSnapshots();
        }
    };

    private RouteSnapshotRepositoryImpl(IgnoredRouteFilter snapshotStore, ScheduledExecutor taskExecutor, PendingOperationRepository operationIdsProvider, LocationStore locationRangeResolver, Broadcaster broadcaster, RouteSyncer uploader, DatabaseExecutor transactionRunner, FlowRouteStore flowRouteStore) {
        this.snapshotStore = snapshotStore;
        this.taskExecutor = taskExecutor;
        this.operationIdsProvider = operationIdsProvider;
        this.locationRangeResolver = locationRangeResolver;
        this.uploader = uploader;
        this.transactionRunner = transactionRunner;
        this.flowRouteStore = flowRouteStore;

        broadcaster.addListener(changeListener);
    }

    public static RouteSnapshotRepositoryImpl create(IgnoredRouteFilter snapshotStore, ScheduledExecutor taskExecutor, PendingOperationRepository operationIdsProvider, LocationStore locationRangeResolver, Broadcaster broadcaster, RouteSyncer uploader, DatabaseExecutor transactionRunner, FlowRouteStore flowRouteStore) {
        return new RouteSnapshotRepositoryImpl(snapshotStore, taskExecutor, operationIdsProvider, locationRangeResolver, broadcaster, uploader, transactionRunner, flowRouteStore);
    }

    @Override
    public RouteSnapshot createSnapshot(AssignmentRecord assignmentRecord, String routeId) {
        // The id is generated on the calling thread, so the returned key and the later saved
        // snapshot share it. The save happens after this method returns, so an immediate
        // loadSnapshots may not include the new snapshot yet.
        String snapshotId = IdGenerator.generateId();
        taskExecutor.submit(() -> persistSnapshot(assignmentRecord, routeId, snapshotId));
        return SimpleRouteSnapshot.of(snapshotId, routeId);
    }

    private void persistSnapshot(AssignmentRecord assignmentRecord, String routeId, String snapshotId) {
        String authToken = assignmentRecord.getAssignment().getAuthToken();
        // Looked up by routeId; foxId ends up empty when no route is found or the route's foxId is
        // null.
        Optional<FlowRoute> flowRoute = flowRouteStore.findByToken(routeId);
        Optional<Long> foxId = Optional.ofNullable(flowRoute.map(FlowRoute::getFoxId).orElse(null));

        // Captures the state at this moment: the pending operation ids for this route and the
        // oldest and newest location ids for the assignment's auth token. flushNotifyQueued starts
        // false so a later sync can queue the snapshot.
        DefaultRouteSnapshot snapshot = DefaultRouteSnapshot.newBuilder()
                .setId(snapshotId)
                .setRouteId(routeId)
                .setSnapshotTime(Clocks.now())
                .setRouteOperationsIds(operationIdsProvider.getIdsForOperation(routeId))
                .setMinLocationId(locationRangeResolver.getOldestId(authToken))
                .setMaxLocationId(locationRangeResolver.getNewestId(authToken))
                .setAuthToken(authToken)
                .setFlushNotifyQueued(false)
                .setFoxId(foxId)
                .build();
        snapshotStore.save(snapshot);
    }

    @Override
    public ListenableFuture<Set<RouteSnapshot>> loadSnapshots() {
        return taskExecutor.submit(this::collectSnapshots);
    }

    /**
     * Returns only id/routeId keys in an immutable set, so callers never see tokens or ranges;
     * stored snapshots that are equal on both fields collapse into one entry.
     */
    private Set collectSnapshots() throws Exception {
        Set<ExtendedRouteSnapshot> unfiltered = snapshotStore.getAll();
        return Stream.of(unfiltered)
                .map(RouteSnapshotRepositoryImpl::toSnapshotKey)
                .collect(ListCollector.toImmutableSet());
    }

    private static SimpleRouteSnapshot toSnapshotKey(ExtendedRouteSnapshot original) {
        return SimpleRouteSnapshot.of(original.getId(), original.getRouteId());
    }

    private void refreshSnapshots() {
        taskExecutor.submit(this::syncSnapshots);
    }

    /**
     * Reads the full pending operation id set once and reuses it for every snapshot. The null
     * return only satisfies the form of the submitted task.
     */
    private Object syncSnapshots() throws Exception {
        Set<ExtendedRouteSnapshot> snapshots = snapshotStore.getAll();
        Set<String> operationIds = operationIdsProvider.getAllIds();
        Stream.of(snapshots).forEach(x -> uploadIfNeeded(operationIds, x));
        return null;
    }

    private void uploadIfNeeded(Set<String> operationIds, ExtendedRouteSnapshot snapshot) {
        // The flag is checked first, so a snapshot that is already queued is never rechecked or
        // queued again.
        if (!snapshot.isFlushNotifyQueued() && shouldUpload(operationIds, locationRangeResolver, snapshot)) {
            uploadSnapshot(snapshot);
        }
    }

    private static boolean shouldUpload(Set<String> operationIds, LocationStore locationRangeResolver, ExtendedRouteSnapshot snapshot) {
        boolean locationIdsInRangeUploaded = isLocationRangeValid(locationRangeResolver, snapshot);
        // Disjoint means none of the snapshot's operation ids are still pending, and an empty
        // snapshot set is always disjoint. For example, snapshot {a, b} with pending {c} passes,
        // but pending {b, c} does not.
        return Collections.disjoint(operationIds, snapshot.getRouteOperationsIds()) && locationIdsInRangeUploaded;
    }

    private static boolean isLocationRangeValid(LocationStore locationRangeResolver, ExtendedRouteSnapshot snapshot) {
        // Passes when either bound is missing, or when countInRange finds nothing between the
        // bounds, for example min 10 and max 20 with a count of 0.
        return !snapshot.getMinLocationId().isPresent() || !snapshot.getMaxLocationId().isPresent() || locationRangeResolver
                .countInRange(snapshot.getMinLocationId().get(), snapshot.getMaxLocationId().get()) == 0L;
    }

    private void uploadSnapshot(ExtendedRouteSnapshot snapshot) {
        // Enqueueing and setting the flag run inside a single runInTransaction call, so the flag
        // that stops repeat uploads is written together with the enqueue.
        transactionRunner.runInTransaction(database -> { markUploaded(snapshot, database); });
    }

    private void markUploaded(ExtendedRouteSnapshot snapshot, DatabaseDefinition database) {
        uploader.enqueueSnapshot(snapshot);
        snapshotStore.setFlushNotifyQueued(snapshot.getId(), true);
    }

}
