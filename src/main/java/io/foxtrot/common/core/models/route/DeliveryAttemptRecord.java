/*
 * Adds to an optimized delivery attempt a nullable getFoxId value, an optional location, a
 * non-null route version and a non-null validity flag.
 */
package io.foxtrot.common.core.models.route;

import io.foxtrot.common.core.models.Location;
import io.foxtrot.deps.annimon.stream.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface DeliveryAttemptRecord extends OptimizedDeliveryAttempt {

  @Nullable
  Long getFoxId();

  @Nonnull
  Optional<Location> getLocation();

  @Nonnull
  Integer routeVersion();

  @Nonnull
  Boolean isValid();

}
