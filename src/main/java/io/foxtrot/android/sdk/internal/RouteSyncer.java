/*
 * Declares the calls that turn route, delivery, device, metric and snapshot changes into queued
 * operations. In DefaultRouteSyncer each call queues its operation or operations, then notifies
 * the broadcaster and the state notifier. The exception is the two removal-by-id calls, which
 * notify only when the route was found.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.models.route.TemporalRouteMeta;
import io.foxtrot.android.sdk.device.metrics.MetricSnapshot;
import io.foxtrot.android.sdk.route.snapshot.ExtendedRouteSnapshot;
import io.foxtrot.common.core.models.AssignmentRecord;
import io.foxtrot.common.core.models.route.AttemptWithOperatingHours;
import io.foxtrot.common.core.models.route.DeliveryAttemptRecord;
import io.foxtrot.common.core.models.route.RouteDetails;
import io.foxtrot.deps.google.guava.collect.Multimap;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;

public interface RouteSyncer {
    void enqueueRouteRemoval(AssignmentRecord assignmentRecord, RouteDetails routeDetails);

    void enqueueRouteLink(AssignmentRecord assignmentRecord, String storeId, String foxId);

    /**
     * Queues nothing and notifies no one when routeId is not in the route store.
     */
    void deleteRoute(AssignmentRecord assignmentRecord, String routeId);

    /**
     * The route must already be stored; otherwise DefaultRouteSyncer throws MessageException.
     */
    void enqueueRouteCreation(AssignmentRecord assignmentRecord, String routeId, DateTime startDate);

    void enqueueDeliveryMetas(AssignmentRecord assignmentRecord, Multimap<String, DeliveryAttemptRecord> attempts);

    void enqueueDeliveryRecords(AssignmentRecord assignmentRecord, Multimap<String, AttemptWithOperatingHours> attempts);

    /**
     * Queues one batch operation per store that the ids map to; every id must have a store.
     */
    void enqueueRouteBatch(AssignmentRecord assignment, Set<String> routeIds);

    void enqueueMetrics(AssignmentRecord assignment, Collection<MetricSnapshot> metrics);

    void enqueueTemporalMetas(AssignmentRecord assignment, List<TemporalRouteMeta> metas);

    void enqueueEvent(AssignmentRecord assignment,
                             long routeId,
                             long time,
                             String timezone,
                             SyncDataType type,
                             Map<String, Object> bundle,
                             int version,
                             int bypassVersion);

    void enqueueUpdate(AssignmentRecord assignmentRecord, DeviceInfo deviceInfo);

    /**
     * Same found-or-not rule as deleteRoute, but a different operation kind is queued.
     */
    void removeRouteIfPresent(AssignmentRecord assignmentRecord, String routeId);

    void enqueueSnapshot(ExtendedRouteSnapshot snapshot);

    /**
     * Like enqueueRouteCreation, this requires a stored route.
     */
    void enqueueRouteUpdate(AssignmentRecord assignmentRecord, String routeId, DateTime startDate);

    void enqueueDeliveryReplace(AssignmentRecord assignment, Multimap<String, AttemptWithOperatingHours> deliveries);
}
