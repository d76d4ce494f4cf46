/*
 * Contract for stored routes and their deliveries. Routes are created from a Route plus a client
 * id or from RouteDetails, then updated or looked up by current state, token or id. They are
 * removed one at a time, by a set of keys, or all at once. Delivery ids map to deliveries and to
 * client ids. Delivery attempts grouped under string keys get operating hours attached, given a
 * recorded time and an optional location.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.models.route.FlowDelivery;
import io.foxtrot.android.sdk.models.route.FlowRoute;
import io.foxtrot.common.core.models.Location;
import io.foxtrot.common.core.models.route.AbstractDeliveryAttempt;
import io.foxtrot.common.core.models.route.AttemptWithOperatingHours;
import io.foxtrot.common.core.models.route.Route;
import io.foxtrot.common.core.models.route.RouteDetails;
import io.foxtrot.common.core.models.route.RouteKey;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.google.guava.collect.Multimap;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;

public interface FlowRouteStore {
  void updateSequences(Map<String, Long> sequences);

  FlowRoute createFlowRoute(Route route, String clientId);

  FlowRoute createFlowRouteFromDetails(RouteDetails routeDetails);

  Optional<FlowRoute> findCurrent();

  Optional<FlowRoute> findByToken(String token);

  <T extends AbstractDeliveryAttempt> Multimap<String, AttemptWithOperatingHours> attachOperatingHours(
      Multimap<String, T> attempts, DateTime recorded, Optional<Location> location);

  boolean hasRoute(String routeId);

  void removeRoutes(Set<RouteKey> keys);

  FlowRoute updateFlowRoute(RouteDetails routeDetails);

  Map<String, FlowDelivery> getDeliveries(Set<String> ids);

  Set<RouteKey> getKeys();

  Set<String> getDeliveryIds(String routeId);

  FlowDelivery getDelivery(String id);

  List<FlowRoute> getAll();

  Map<String, String> getClientIdMap(Set<String> ids);

  void removeRoute(String routeId);

  boolean isEmpty();

  void clear();

  void deleteRoute(String id);
}
