/*
 * Exposes a route ID and hash code, plus string-keyed maps from waypoint, delivery and attempt IDs
 * to waypoints, deliveries and attempts.
 */
package io.foxtrot.common.core.models.route;

import java.util.Map;

public interface RouteIndex {

  String getRouteId();

  int getRouteHashCode();

  Map<String, OptimizedWaypoint> getWaypointsById();

  Map<String, OptimizedWaypoint> getWaypointsByDeliveryId();

  Map<String, OptimizedDelivery> getDeliveriesById();

  Map<String, OptimizedDelivery> getDeliveriesByAttemptId();

  Map<String, OptimizedDeliveryAttempt> getAttemptsById();

}
