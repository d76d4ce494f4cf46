/*
 * Copies server route details onto locally stored Flow models in place: route fields, the
 * vehicle's fox id, each waypoint's fields and sequence, each delivery's fox id, and both
 * warehouses' mutable data. Waypoints and deliveries are matched by id through maps built from the
 * local lists. Afterwards the local waypoint list is re-sorted by its newly assigned sequence
 * values.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.models.route.FlowDelivery;
import io.foxtrot.android.sdk.models.route.FlowRoute;
import io.foxtrot.android.sdk.models.route.FlowVehicle;
import io.foxtrot.android.sdk.models.route.FlowWaypoint;
import io.foxtrot.common.core.models.route.DeliveryWithAttempts;
import io.foxtrot.common.core.models.route.IdentifiedVehicle;
import io.foxtrot.common.core.models.route.InternalWaypoint;
import io.foxtrot.common.core.models.route.RouteDetails;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.annimon.stream.Stream;

import java.util.Collections;
import java.util.List;
import java.util.Map;

final class RouteMapper {
    /**
     * Mutates flowRoute and returns nothing. Every incoming waypoint and delivery id must exist
     * locally; otherwise the map lookup yields null and the chained setter call throws.
     */
    public static void mapRoute(FlowRoute flowRoute, RouteDetails routeDetails) {
        flowRoute
                .setFoxId(routeDetails.getFoxId())
                .setHasStarted(routeDetails.hasRouteStarted())
                .setVersion(routeDetails.getVersion())
                .setOptimizable(routeDetails.isOptimizable())
                .setRemainingRoutePolyline(routeDetails.getRemainingRoutePolyline());
        // Nothing is mapped when the route has no local vehicle.
        flowRoute.getFlowVehicle().ifPresent(value -> mapVehicle(routeDetails, value));
        mapWaypoints(flowRoute.getFlowWaypoints(), routeDetails.getInternalWaypoints());
        mapWarehouses(flowRoute, routeDetails);
    }

    private static void mapVehicle(RouteDetails routeDetails, FlowVehicle flowVehicle) {
        // The vehicle's foxId becomes an empty Optional when routeDetails carries no vehicle.
        flowVehicle.setFoxId(routeDetails.getVehicle().map(IdentifiedVehicle::getFoxId));
    }

    private static void mapWarehouses(FlowRoute flowRoute, RouteDetails routeDetails) {
        flowRoute.getStartingFlowWarehouse().setMutableData(routeDetails.getStartingWarehouse());
        flowRoute.getEndingFlowWarehouse().setMutableData(routeDetails.getEndingWarehouse());
    }

    private static void mapWaypoints(List<FlowWaypoint> flowWaypoints, List<InternalWaypoint> waypoints) {
        Map<String, FlowWaypoint> idToFlowWaypoint = Stream.of(flowWaypoints)
                .collect(ListCollector.toImmutableMap(FlowWaypoint::getId, Functions.identity()));
        // Each incoming waypoint's position in the incoming list becomes its sequence.
        IndexedStreams.enumerate(waypoints)
                .forEach(iw -> mapIndexedWaypoint(idToFlowWaypoint, iw));
        // Sorting after all sequences are set makes the local list follow the incoming order;
        // local waypoints absent from the incoming list keep their old sequence and are sorted
        // among the rest.
        Collections.sort(flowWaypoints, (fw1, fw2) -> compareBySequence(fw1, fw2));
    }

    private static void mapIndexedWaypoint(Map<String, FlowWaypoint> idToFlowWaypoint,
            IndexedStreams.IndexedValue<InternalWaypoint> iw) {
        InternalWaypoint internalWaypoint = iw.getValue();
        int sequence = iw.getIndex();
        FlowWaypoint flowWaypoint = idToFlowWaypoint.get(internalWaypoint.getId());
        // Nullable incoming values are wrapped with Optional.ofNullable, so a null location,
        // address or service time is stored as an empty Optional rather than null.
        flowWaypoint.setFoxId(internalWaypoint.getFoxId())
                .setLocation(Optional.ofNullable(internalWaypoint.getLocation()))
                .setAddress(Optional.ofNullable(internalWaypoint.getAddress()))
                .setSequence(sequence)
                .setEta(Clocks.toNullableDate(internalWaypoint.getEta()))
                .setServiceTimeInSeconds(Optional.ofNullable(internalWaypoint.getServiceTimeInSeconds()))
                .setDistanceInMetersFromPreviousWaypoint(
                        internalWaypoint.getDistanceInMetersFromPreviousWaypoint())
                .setTimeInSecondsFromPreviousWaypoint(
                        internalWaypoint.getTimeInSecondsFromPreviousWaypoint())
                .setWaitingTimeInSeconds(
                        internalWaypoint.getWaitingTimeInSeconds());
        // Each waypoint's deliveries are matched only against that waypoint's own local
        // deliveries.
        mapDeliveries(flowWaypoint.getFlowDeliveries(), internalWaypoint.getInternalDeliveries());
    }

    private static int compareBySequence(FlowWaypoint fw1, FlowWaypoint fw2) {
        // Integer.compare avoids the overflow that subtracting two sequences could cause.
        return Integer.compare(fw1.getSequence(), fw2.getSequence());
    }

    private static void mapDeliveries(List<FlowDelivery> flowDeliveries, List<DeliveryWithAttempts> deliveries) {
        Map<String, FlowDelivery> idToFlowDelivery = Stream.of(flowDeliveries)
                .collect(ListCollector.toImmutableMap(FlowDelivery::getId, Functions.identity()));
        Stream.of(deliveries)
                .forEach(id -> mapDelivery(idToFlowDelivery, id));
    }

    private static void mapDelivery(Map<String, FlowDelivery> idToFlowDelivery, DeliveryWithAttempts deliveryData) {
        FlowDelivery flowDelivery = idToFlowDelivery.get(deliveryData.getId());
        // A null incoming foxId is stored as an empty Optional.
        flowDelivery.setFoxId(Optional.ofNullable(deliveryData.getFoxId()));
    }
}
