/*
 * Adds a nullable getFoxId value to a vehicle's plate-number identity.
 */
package io.foxtrot.common.core.models.route;

import javax.annotation.Nullable;

public interface IdentifiedVehicle extends VehicleIdentity {

  @Nullable
  Long getFoxId();

}
