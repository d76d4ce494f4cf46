/*
 * Creates route snapshots from an assignment record and route id, and loads the stored ones
 * asynchronously as a set.
 */
package io.foxtrot.android.sdk.route.snapshot;

import io.foxtrot.common.core.models.AssignmentRecord;
import io.foxtrot.deps.google.guava.util.concurrent.ListenableFuture;

import java.util.Set;

public interface RouteSnapshotRepository {

    RouteSnapshot createSnapshot(AssignmentRecord assignmentRecord, String routeId);

    ListenableFuture<Set<RouteSnapshot>> loadSnapshots();
}
