/*
 * Adds to an optimized waypoint a nullable getFoxId value and a non-null list of deliveries with
 * attempts.
 */
package io.foxtrot.common.core.models.route;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface InternalWaypoint extends OptimizedWaypoint {

  @Nullable
  Long getFoxId();

  @Nonnull
  List<DeliveryWithAttempts> getInternalDeliveries();
}
