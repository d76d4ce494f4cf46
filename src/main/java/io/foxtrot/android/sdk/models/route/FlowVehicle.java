/*
 * Builds a route's vehicle row from a plate number or from another vehicle, each time under a
 * newly generated local id. Only the create that takes an IdentifiedVehicle carries a fox id over.
 * The route's setVehicle stamps its id into route.
 */
package io.foxtrot.android.sdk.models.route;

import com.raizlabs.android.dbflow.structure.BaseModel;

import io.foxtrot.android.sdk.models.IdGenerator;
import io.foxtrot.common.core.models.Vehicle;
import io.foxtrot.common.core.models.route.IdentifiedVehicle;
import io.foxtrot.deps.annimon.stream.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Vehicle of a FlowRoute, stored in the `FlowVehicle` table. Each vehicle gets its own local id;
 * the route sets route when the vehicle is attached.
 */
public class FlowVehicle extends BaseModel implements IdentifiedVehicle {

  String id;

  String plateNumber;

  @Nullable
  Long foxId;

  String route;

  // For DBFlow...
  @Deprecated
  public FlowVehicle() {
  }

  private FlowVehicle(String plateNumber, Long foxId) {
    // A new id on every create, so converting the same vehicle twice gives two distinct rows.
    this.id = IdGenerator.generateId();
    this.plateNumber = plateNumber;
    this.foxId = foxId;
  }

  public static FlowVehicle create(String plateNumber) {
    return new FlowVehicle(plateNumber, null);
  }

  public static FlowVehicle create(Vehicle vehicle) {
    return new FlowVehicle(vehicle.getPlateNumber(), null);
  }

  public static FlowVehicle create(IdentifiedVehicle vehicle) {
    return new FlowVehicle(vehicle.getPlateNumber(), vehicle.getFoxId());
  }

  public String getId() {
    return id;
  }

  @Nonnull
  @Override
  public String getPlateNumber() {
    return plateNumber;
  }

  @Nullable
  @Override
  public Long getFoxId() {
    return foxId;
  }

  public FlowVehicle setFoxId(@Nonnull Optional<Long> foxId) {
    // An empty Optional clears the fox id.
    this.foxId = foxId.orElse(null);
    return this;
  }

  /**
   * Package-private; FlowRoute.setVehicle is the caller here.
   */
  FlowVehicle setRouteId(String routeId) {
    this.route = routeId;
    return this;
  }
}
