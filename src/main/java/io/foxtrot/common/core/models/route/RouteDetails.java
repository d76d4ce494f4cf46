/*
 * Extends an optimized route with a nullable getFoxId value, a version, a finished flag, starting
 * and ending warehouse termini, an optional identified vehicle and internal waypoints.
 */
package io.foxtrot.common.core.models.route;

import io.foxtrot.deps.annimon.stream.Optional;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface RouteDetails extends OptimizedRoute {

  @Nullable
  Long getFoxId();

  @Nonnull
  Integer getVersion();

  @Nonnull
  Boolean isFinished();

  @Nonnull
  WarehouseTerminus getStartingWarehouse();

  @Nonnull
  WarehouseTerminus getEndingWarehouse();

  @Nonnull
  Optional<IdentifiedVehicle> getVehicle();

  @Nonnull
  List<InternalWaypoint> getInternalWaypoints();
}
