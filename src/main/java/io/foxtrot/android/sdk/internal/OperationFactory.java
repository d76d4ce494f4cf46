/*
 * Builds one Operation for each kind of change that DefaultRouteSyncer queues. Each of its enqueue
 * paths calls exactly one of these methods and adds the result to the pending-operation
 * repository. Ids arrive as TimestampedKey values already paired with their foxId, and delivery
 * and batch inputs arrive already narrowed to a single store.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.models.route.TemporalRouteMeta;
import io.foxtrot.android.sdk.device.metrics.MetricSnapshot;
import io.foxtrot.android.sdk.operations.models.Operation;
import io.foxtrot.android.sdk.route.snapshot.ExtendedRouteSnapshot;
import io.foxtrot.common.core.models.AssignmentRecord;
import io.foxtrot.common.core.models.TimestampedKey;
import io.foxtrot.common.core.models.route.AttemptWithOperatingHours;
import io.foxtrot.common.core.models.route.DeliveryAttemptRecord;
import io.foxtrot.common.core.models.route.RouteDetails;
import io.foxtrot.deps.google.guava.collect.Multimap;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;

public interface OperationFactory {
    /**
     * The only builder that takes no AssignmentRecord.
     */
    Operation buildSnapshotOperation(ExtendedRouteSnapshot snapshot);

    Operation buildEventOperation(AssignmentRecord assignmentRecord, long routeId, long time, String timezone, SyncDataType type, Map<String, Object> bundle, int version, int bypassVersion);

    Operation buildUpdateOperation(AssignmentRecord assignmentRecord, DeviceInfo deviceInfo);

    Operation buildRemovalOperation(AssignmentRecord assignmentRecord, RouteDetails routeDetails);

    /**
     * Used by deleteRoute once the route has been found in the store.
     */
    Operation buildKeyedRemovalOperation(AssignmentRecord assignmentRecord, TimestampedKey key);

    Operation buildRouteOperationAt(AssignmentRecord assignmentRecord, TimestampedKey key, DateTime startTime);

    /**
     * The attempts all belong to the given store, and every key already carries the delivery's
     * foxId.
     */
    Operation buildDeliveryOperation(AssignmentRecord assignment, String store, Multimap<TimestampedKey, DeliveryAttemptRecord> attempts);

    Operation buildLinkOperation(AssignmentRecord assignmentRecord, String storeId, String foxId);

    /**
     * idPairs holds the route ids of a single store, each paired with a foxId taken from
     * getDeliveries.
     */
    Operation buildBatchOperation(AssignmentRecord assignment, String store, Set<TimestampedKey> idPairs);

    Operation buildMetricsOperation(AssignmentRecord assignment, Collection<MetricSnapshot> metrics);

    Operation buildTemporalOperation(AssignmentRecord assignment, List<TemporalRouteMeta> metas);

    /**
     * Used by removeRouteIfPresent, which calls it only for a stored route.
     */
    Operation buildDeleteOperation(AssignmentRecord assignmentRecord, TimestampedKey key);

    /**
     * Called by enqueueRouteCreation; the key's route must exist in the store.
     */
    Operation buildTimedUpdateOperation(AssignmentRecord assignmentRecord, TimestampedKey timestampedKey, DateTime startDate);

    Operation buildDeliveryUpdateOperation(AssignmentRecord assignmentRecord, String storeId, Multimap<TimestampedKey, AttemptWithOperatingHours> attempts);

    Operation buildDeliveryReplaceOperation(AssignmentRecord assignmentRecord, String storeId, Multimap<TimestampedKey, AttemptWithOperatingHours> deliveries);
}
