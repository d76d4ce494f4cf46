/*
 * Builds a read-only lookup index over an OptimizedRoute in one pass. indexRoute walks every
 * waypoint, each waypoint's deliveries and each delivery's attempts, fills five HashMaps, and then
 * copies them into ImmutableMaps. Three of the maps find waypoints, deliveries and attempts by
 * their own id. Two map back from a delivery id to its waypoint and from an attempt id to its
 * delivery. The route's id and its hashCode at indexing time are stored alongside, and the
 * instance only returns these values.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.common.core.models.route.OptimizedDelivery;
import io.foxtrot.common.core.models.route.OptimizedDeliveryAttempt;
import io.foxtrot.common.core.models.route.OptimizedRoute;
import io.foxtrot.common.core.models.route.OptimizedWaypoint;
import io.foxtrot.common.core.models.route.RouteIndex;
import io.foxtrot.deps.annimon.stream.Stream;
import io.foxtrot.deps.google.guava.collect.ImmutableMap;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class IndexedRoute implements RouteIndex {

  private final String routeId;
  /**
   * Value of r.hashCode() at the moment the index was built; it is a stored int, so it does not
   * change if the route changes afterwards.
   */
  private final int routeHashCode;
  private final Map<String, OptimizedWaypoint> waypointsById;
  private final Map<String, OptimizedDelivery> deliveriesById;
  private final Map<String, OptimizedDeliveryAttempt> attemptsById;
  private final Map<String, OptimizedWaypoint> waypointsByDeliveryId;
  private final Map<String, OptimizedDelivery> deliveriesByAttemptId;

  private IndexedRoute(String routeId, int routeHashCode,
                       Map<String, OptimizedWaypoint> waypointsById,
                       Map<String, OptimizedDelivery> deliveriesById,
                       Map<String, OptimizedDeliveryAttempt> attemptsById,
                       Map<String, OptimizedWaypoint> waypointsByDeliveryId,
                       Map<String, OptimizedDelivery> deliveriesByAttemptId) {
    this.routeId = routeId;
    this.routeHashCode = routeHashCode;
    this.waypointsById = waypointsById;
    this.deliveriesById = deliveriesById;
    this.attemptsById = attemptsById;
    this.waypointsByDeliveryId = waypointsByDeliveryId;
    this.deliveriesByAttemptId = deliveriesByAttemptId;
  }

  @Override
  public String getRouteId() {
    return routeId;
  }

  @Override
  public int getRouteHashCode() {
    return routeHashCode;
  }

  @Override
  public Map<String, OptimizedWaypoint> getWaypointsById() {
    return waypointsById;
  }

  @Override
  public Map<String, OptimizedDelivery> getDeliveriesById() {
    return deliveriesById;
  }

  @Override
  public Map<String, OptimizedDeliveryAttempt> getAttemptsById() {
    return attemptsById;
  }

  @Override
  public Map<String, OptimizedWaypoint> getWaypointsByDeliveryId() {
    return waypointsByDeliveryId;
  }

  @Override
  public Map<String, OptimizedDelivery> getDeliveriesByAttemptId() {
    return deliveriesByAttemptId;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    IndexedRoute that = (IndexedRoute) o;

    return Objects.equals(routeId, that.routeId) &&
        Objects.equals(routeHashCode, that.routeHashCode) &&
        Objects.equals(waypointsById, that.waypointsById) &&
        Objects.equals(deliveriesById, that.deliveriesById) &&
        Objects.equals(attemptsById, that.attemptsById) &&
        Objects.equals(waypointsByDeliveryId, that.waypointsByDeliveryId) &&
        Objects.equals(deliveriesByAttemptId, that.deliveriesByAttemptId);
  }

  @Override
  public int hashCode() {
    // routeHashCode is left out of the hash while equals compares it; this stays consistent
    // because objects that are equal also agree on every field that is hashed.
    return Objects.hash(routeId, waypointsById, deliveriesById, attemptsById, waypointsByDeliveryId, deliveriesByAttemptId);
  }

  /**
   * Example: one waypoint W1 holding delivery D1 with attempts A1 and A2 gives waypointsById {W1},
   * deliveriesById {D1}, attemptsById {A1, A2}, waypointsByDeliveryId {D1 -> W1} and
   * deliveriesByAttemptId {A1 -> D1, A2 -> D1}. A repeated id overwrites the earlier entry, so the
   * last one visited wins.
   */
  public static RouteIndex indexRoute(OptimizedRoute r) {
    final Map<String, OptimizedWaypoint> waypointsById = new HashMap<>();
    final Map<String, OptimizedDelivery> deliveriesById = new HashMap<>();
    final Map<String, OptimizedDeliveryAttempt> attemptsById = new HashMap<>();
    final Map<String, OptimizedWaypoint> waypointsByDeliveryId = new HashMap<>();
    final Map<String, OptimizedDelivery> deliveriesByAttemptId = new HashMap<>();

    Stream.of(r.getWaypoints())
        .forEach(w -> indexWaypoint(waypointsById, deliveriesById, waypointsByDeliveryId, attemptsById,
            deliveriesByAttemptId, w));

    // ImmutableMap.copyOf rejects null keys and values with a NullPointerException, so an element
    // whose getId returns null makes indexing fail here even though the HashMaps accepted it.
    return new IndexedRoute(r.getId(), r.hashCode(), ImmutableMap.copyOf(waypointsById),
        ImmutableMap.copyOf(deliveriesById), ImmutableMap.copyOf(attemptsById),
        ImmutableMap.copyOf(waypointsByDeliveryId), ImmutableMap.copyOf(deliveriesByAttemptId));
  }

  /**
   * byIndex receives waypointsById, and the parameter named deliveryAttemptsByDeliveryId receives
   * the deliveriesByAttemptId map from indexRoute; its entries are keyed by attempt id.
   */
  private static void indexWaypoint(Map<String, OptimizedWaypoint> byIndex,
                                    Map<String, OptimizedDelivery> deliveriesById,
                                    Map<String, OptimizedWaypoint> waypointsByDeliveryId,
                                    Map<String, OptimizedDeliveryAttempt> attemptsById,
                                    Map<String, OptimizedDelivery> deliveryAttemptsByDeliveryId,
                                    OptimizedWaypoint w) {
    byIndex.put(w.getId(), w);
    Stream.of(w.getDeliveries())
        .forEach(d -> indexDelivery(deliveriesById, waypointsByDeliveryId, w, attemptsById,
            deliveryAttemptsByDeliveryId, d));
  }

  private static void indexDelivery(Map<String, OptimizedDelivery> byIndex,
                            Map<String, OptimizedWaypoint> waypointsByDeliveryId,
                            OptimizedWaypoint w, Map<String, OptimizedDeliveryAttempt> attemptsById,
                            Map<String, OptimizedDelivery> deliveryAttemptsByDeliveryId,
                            OptimizedDelivery d) {
    byIndex.put(d.getId(), d);
    // The reverse link points to the waypoint being visited, so a delivery id that appears under
    // two waypoints ends up mapped to the later one.
    waypointsByDeliveryId.put(d.getId(), w);
    Stream.of(d.getDeliveryAttempts())
        .forEach(a ->indexAttempt(attemptsById, deliveryAttemptsByDeliveryId, d, a));
  }

  private static void indexAttempt(Map<String, OptimizedDeliveryAttempt> byIndex,
                                   Map<String, OptimizedDelivery> byDeliveryId,
                                   OptimizedDelivery d, OptimizedDeliveryAttempt a) {
    byIndex.put(a.getId(), a);
    // Keyed by the attempt id, with the delivery that owns the attempt as the value.
    byDeliveryId.put(a.getId(), d);
  }
}
