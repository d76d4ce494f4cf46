/*
 * Asynchronous storage of routes and their stops. Most calls are scoped by a DriverAssignment, the
 * import calls by an auth token, and the link and event calls by an organization name. Lookups
 * that may find nothing wrap their result in Optional, and writes return futures of Void.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.common.core.models.DriverAssignment;
import io.foxtrot.common.core.models.JobResult;
import io.foxtrot.common.core.models.route.AttemptWithOperatingHours;
import io.foxtrot.common.core.models.route.RouteDetails;
import io.foxtrot.common.core.models.route.RouteKey;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.google.guava.collect.Multimap;
import io.foxtrot.deps.google.guava.util.concurrent.ListenableFuture;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface RouteRepository
{
    ListenableFuture<List<RouteKey>> listRoutes(final DriverAssignment info);

    ListenableFuture<Optional<RouteDetails>> findRoute(final DriverAssignment info, final long id);

    /**
     * A Multimap allows repeated keys, so several attempts can share one Long key.
     */
    ListenableFuture<Map<String, Long>> computeDurations(final DriverAssignment info, final Multimap<Long, AttemptWithOperatingHours> attempts);

    /**
     * Empty when no route has that client id.
     */
    ListenableFuture<Optional<Long>> findRouteId(final DriverAssignment info, final String clientId);

    ListenableFuture<Void> removeStops(final DriverAssignment info, final Set<Long> keys);

    ListenableFuture<String> importRoute(final String authToken, final RouteDetails details);

    ListenableFuture<Void> saveLink(final String orgName, final Long itemId, final Long stopId);

    /**
     * Empty when nothing matches the import id.
     */
    ListenableFuture<Optional<JobResult>> findImportStatus(final String authToken, final String importId);

    /**
     * timestampSecs is optional, while numericCapacity must always be supplied.
     */
    ListenableFuture<Void> recordEvent(String orgName, String externalId, String eventType, Optional<Long> timestampSecs, long numericCapacity);

    ListenableFuture<Void> deleteRoute(final DriverAssignment info, final long id);

    ListenableFuture<Void> deleteLink(final String orgName, final Long itemId, final Long stopId);

    ListenableFuture<Void> clearRoute(final DriverAssignment info, final long newRouteId);
}
