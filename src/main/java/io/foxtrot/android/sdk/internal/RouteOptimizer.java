/*
 * Prepares an imported route for in-memory use by walking the route, its waypoints, parcels and
 * attempts in turn and rebuilding each level through its builder. Every level that lacks an id
 * gets a random long. Waypoints that still have pending deliveries keep their relative order at
 * the front, the rest are shuffled behind them, and missing leg distances and times get fixed
 * defaults. Each call increments the version and marks the route started, so running it again on
 * its own output yields a new version and a fresh shuffle.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.common.core.models.route.DeliveryStatus;
import io.foxtrot.common.core.models.route.OptimizedDelivery;
import io.foxtrot.common.core.models.route.OptimizedDeliveryAttempt;
import io.foxtrot.deps.annimon.stream.Collectors;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.annimon.stream.Stream;

import java.util.Collections;
import java.util.List;

class RouteOptimizer {

    private RouteOptimizer() {
    }

    public static RouteOptimizer create() {
        return new RouteOptimizer();
    }

    public OptimizedRouteImpl optimize(OptimizedRouteImpl route) {
        List<WaypointImpl> updatedStops = Stream.of(reorderStops(route.getStops()))
                .map(this::optimizeStop)
                .collect(ListCollector.toImmutableList());
        // Unboxing means the route must carry a non-null version; a route at version 3 comes back
        // at version 4.
        Integer version = route.getVersion() + 1;
        Long foxId = Optional.ofNullable(route.getFoxId())
                .orElse(RandomUtils.random.nextLong());
        return route.toBuilder()
                .setFoxId(foxId)
                .setRouteStarted(true)
                .setVersion(version)
                .setStartingWarehouse(route.getStartingWarehouse())
                .setEndingWarehouse(route.getEndingWarehouse())
                .setWaypoints(updatedStops)
                .build();
    }

    private List<WaypointImpl> reorderStops(List<WaypointImpl> stops) {
        // Left lazy and consumed once by concat below. Example: stops A(pending), B, C(pending), D
        // come out as A, C, then B and D in random order.
        Stream<WaypointImpl> pendingDeliveries = Stream.of(stops)
                .filter(RouteOptimizer::hasPendingDeliveries);
        List<WaypointImpl> unordered = Stream.of(stops)
                .filterNot(RouteOptimizer::hasPendingDeliveries)
                .collect(Collectors.toList());
        Collections.shuffle(unordered);
        return Stream.concat(pendingDeliveries, Stream.of(unordered))
                .collect(ListCollector.toImmutableList());
    }

    private WaypointImpl optimizeStop(WaypointImpl stop) {
        Long foxId = Optional.ofNullable(stop.getFoxId())
                .orElse(RandomUtils.random.nextLong());
        // Service time and ETA are passed on as Optionals, so absent values stay absent instead of
        // taking a default.
        Optional<Long> serviceTime = Optional.ofNullable(stop.getServiceTimeInSeconds());
        Long distanceFromPrevStop = Optional.ofNullable(stop.getDistanceInMetersFromPreviousWaypoint())
                .orElse(20L);
        Long secondsFromPrevStop = Optional.ofNullable(stop.getTimeInSecondsFromPreviousWaypoint())
                .orElse(30L);
        Optional eta = Optional.ofNullable(stop.getEta());
        List<RouteParcel> optimizedVisits = Stream.of(stop.getDeliveryList())
                .map(this::optimizeVisit)
                .collect(ListCollector.toImmutableList());
        return stop.toBuilder()
                .setFoxId(foxId)
                .setDeliveries(optimizedVisits)
                .setServiceTimeInSeconds(serviceTime)
                .setDistanceInMetersFromPreviousWaypoint(distanceFromPrevStop)
                .setTimeInSecondsFromPreviousWaypoint(secondsFromPrevStop)
                .setEta(eta)
                .build();
    }

    private RouteParcel optimizeVisit(RouteParcel routeVisit) {
        Long foxId = Optional.ofNullable(routeVisit.getFoxId())
                .orElse(RandomUtils.random.nextLong());
        List<DeliveryAttempt2> updatedAttempts = Stream.of(routeVisit.getAttempts())
                .map(this::optimizeDelivery)
                .collect(ListCollector.toImmutableList());
        return routeVisit.toBuilder()
                .setFoxId(foxId)
                .setAttempts(updatedAttempts)
                .build();
    }

    private DeliveryAttempt2 optimizeDelivery(DeliveryAttempt2 attempt) {
        Long foxId = Optional.ofNullable(attempt.getFoxId())
                .orElse(RandomUtils.random.nextLong());
        return attempt.toBuilder()
                .setFoxId(foxId)
                .build();
    }

    static boolean hasPendingDeliveries(WaypointImpl wp) {
        return Stream.of(wp.getDeliveryCopy())
                .anyMatch((d) -> isAttemptPending((OptimizedDelivery) d));
    }

    /**
     * A delivery with no attempts is not pending, and neither is one whose latest attempt has the
     * AUTHORIZE_REATTEMPT status.
     */
    private static boolean isAttemptPending(OptimizedDelivery d) {
        OptimizedDeliveryAttempt latestAttempt = d.getLatestAttempt();
        return latestAttempt != null &&
                latestAttempt.getStatus() != DeliveryStatus.AUTHORIZE_REATTEMPT;
    }
}
