/*
 * Bundles a route's start time, name, waypoints, optional vehicle and starting and ending
 * warehouses, and can only be created through the nested Builder. The builder collects values in
 * mutable fields through chained setters. Its build method validates them inside a lambda passed
 * to Tracker.supplyTracked, then calls the private constructor, which copies the waypoints into an
 * ImmutableList. Warehouses come from one of three states: the deprecated single warehouse used
 * for both ends, a separate start and end pair, or none at all. Equality, hash codes and toString
 * cover all six fields.
 */
package io.foxtrot.common.core.models.route;

import io.foxtrot.android.sdk.internal.Tracker;
import io.foxtrot.common.core.models.Vehicle;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.google.guava.base.MoreObjects;
import io.foxtrot.deps.google.guava.base.Objects;
import io.foxtrot.deps.google.guava.base.Preconditions;
import io.foxtrot.deps.google.guava.collect.ImmutableList;
import io.foxtrot.deps.google.guava.collect.Lists;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joda.time.DateTime;

/**
 * A class to represent a single route: a named set of waypoints with a start time, optional starting and ending
 * warehouses and an optional vehicle.
 */
public final class Route {

  @Nonnull
  private final DateTime startTime;
  @Nonnull
  private final String name;
  /**
   * Never empty in a built route, since build rejects an empty waypoint collection.
   */
  @Nonnull
  private final Collection<Waypoint> waypoints;
  /**
   * Kept as an Optional, which getVehicle unwraps to a nullable value; the builder supplies
   * Optional.empty when no vehicle was set.
   */
  @Nonnull
  private final Optional<Vehicle> vehicle;
  /**
   * Holds null when the route was built with all three warehouse inputs unset, which is why the
   * getters are marked nullable.
   */
  @Nonnull
  private final Warehouse startingWarehouse;
  @Nonnull
  private final Warehouse endingWarehouse;

  private Route(@Nonnull DateTime startTime,
               @Nonnull String name,
               @Nullable Warehouse startingWarehouse,
               @Nullable Warehouse endingWarehouse,
               @Nonnull Collection<Waypoint> waypoints,
               @Nonnull Optional<Vehicle> vehicle) {
    this.startTime = startTime;
    this.name = name;
    // Copying here detaches the route from the builder's list, so addWaypoint calls made on the
    // same builder after build do not change this route.
    this.waypoints = ImmutableList.copyOf(waypoints);
    this.vehicle = vehicle;
    this.startingWarehouse = startingWarehouse;
    this.endingWarehouse = endingWarehouse;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * @return The start {@link DateTime} for the route.
   */
  @Nonnull
  public DateTime getStartTime() {
    return startTime;
  }

  /**
   * @return The name of the route.
   */
  @Nonnull
  public String getName() {
    return name;
  }

  /**
   * @return The starting {@link Warehouse} for the route.
   */
  @Deprecated
  @Nullable
  public Warehouse getWarehouse() {
    // Returns the same value as getStartingWarehouse; when the deprecated setter was used, both
    // ends hold that one warehouse anyway.
    return startingWarehouse;
  }

  @Nullable
  public Warehouse getStartingWarehouse() {
    return startingWarehouse;
  }

  @Nullable
  public Warehouse getEndingWarehouse() {
    return endingWarehouse;
  }

  /**
   * @return The waypoints for the route.
   */
  @Nonnull
  public Collection<Waypoint> getWaypoints() {
    return waypoints;
  }

  /**
   * @return The {@link Vehicle} for this route, or {@code null} if none was set.
   */
  @Nullable
  public Vehicle getVehicle() {
    // Unwraps the stored Optional, giving null when setVehicle was never called or was called with
    // null.
    return vehicle.orElse(null);
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof Route)) {
      return false;
    }
    final Route route = (Route) o;
    // Compares the Optional vehicle rather than its unwrapped value, and compares waypoints as
    // lists, so two routes with the same waypoints in a different order are not equal.
    return Objects.equal(startTime, route.startTime) &&
        Objects.equal(name, route.name) &&
        Objects.equal(startingWarehouse, route.startingWarehouse) &&
        Objects.equal(endingWarehouse, route.endingWarehouse) &&
        Objects.equal(waypoints, route.waypoints) &&
        Objects.equal(vehicle, route.vehicle);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(startTime, name, startingWarehouse, endingWarehouse, waypoints, vehicle);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("startTime", startTime)
        .add("name", name)
        .add("startingWarehouse", startingWarehouse)
        .add("endingWarehouse", endingWarehouse)
        .add("waypoints", waypoints)
        .add("vehicle", vehicle)
        .toString();
  }

  public static final class Builder {

    private DateTime startTime;
    private String name;
    /**
     * Set only through the deprecated setWarehouse; when non-null, build uses it for both the
     * starting and ending warehouse.
     */
    private Warehouse warehouse;
    private Warehouse startingWarehouse;
    private Warehouse endingWarehouse;
    /**
     * Starts as an empty mutable list so that addWaypoint works without a prior setWaypoints call.
     */
    private Collection<Waypoint> waypoints = Lists.newArrayList();
    private Optional<Vehicle> vehicle = Optional.empty();

    private Builder() {
    }

    public Builder setStartTime(@Nonnull DateTime startTime) {
      this.startTime = startTime;
      return this;
    }

    public Builder setName(@Nonnull String name) {
      this.name = name;
      return this;
    }

    @Deprecated
    public Builder setWarehouse(@Nonnull Warehouse warehouse) {
      this.warehouse = warehouse;
      return this;
    }

    public Builder setStartingWarehouse(@Nonnull Warehouse startingWarehouse) {
      this.startingWarehouse = startingWarehouse;
      return this;
    }

    public Builder setEndingWarehouse(@Nonnull Warehouse endingWarehouse) {
      this.endingWarehouse = endingWarehouse;
      return this;
    }

    public Builder setWaypoints(@Nonnull Collection<Waypoint> waypoints) {
      // Copies the argument, so later changes to the caller's collection do not reach the builder
      // and addWaypoint never writes into it; this also discards any waypoints added earlier.
      this.waypoints = Lists.newArrayList(waypoints);
      return this;
    }

    public Builder addWaypoint(@Nonnull Waypoint waypoint) {
      // Appends to whichever list is current, including one copied in by an earlier setWaypoints
      // call.
      this.waypoints.add(waypoint);
      return this;
    }

    public Builder setVehicle(@Nullable Vehicle vehicle) {
      // Passing null clears a vehicle set earlier, and the route then reports no vehicle.
      this.vehicle = Optional.ofNullable(vehicle);
      return this;
    }

    public Route build() {
      // Validation and construction run in a lambda handed to Tracker.supplyTracked under the
      // label "Route.build()", and build returns that call's result. Each check throws
      // NullPointerException or IllegalArgumentException when it fails, and the checks run in the
      // order written, so a null name is reported before a null start time.
      return Tracker.supplyTracked("Route.build()", () -> {
        Preconditions.checkNotNull(name, "name cannot be null");
        // Must follow the null check, because calling length() on a null name would throw before
        // the message-bearing check. A 200-character name passes; a 201-character name fails.
        Preconditions.checkArgument(name.length() <= 200, "name cannot contain more than 200 characters");
        Preconditions.checkNotNull(startTime, "startTime cannot be null");
        Preconditions.checkNotNull(waypoints, "waypoints cannot be null");
        Preconditions.checkArgument(!waypoints.isEmpty(), "waypoints cannot be empty");

        // Runs before the warehouses are chosen, so an invalid combination never reaches the
        // constructor.
        verifyWarehouseOrThrow(warehouse, startingWarehouse, endingWarehouse);

        // The single deprecated warehouse serves as both start and end.
        if (warehouse != null) {
          return new Route(startTime, name, warehouse, warehouse, waypoints, vehicle);
        } else {
          // Covers both the start-and-end pair and the state with no warehouses, where both ends
          // stay null.
          return new Route(startTime, name, startingWarehouse, endingWarehouse, waypoints, vehicle);
        }
      });
    }

    /**
     * Of the eight null and non-null combinations of the three arguments, five are rejected. It
     * accepts only three: warehouse alone, start and end both set without warehouse, or all three
     * null. For example, start set with end null throws whatever warehouse is, and all three set
     * also throws.
     */
    private void verifyWarehouseOrThrow(Warehouse warehouse, Warehouse startingWarehouse, Warehouse endingWarehouse) {
      if ((startingWarehouse != null && endingWarehouse == null && warehouse == null) ||
          (startingWarehouse == null && endingWarehouse != null && warehouse == null) ||
          (startingWarehouse != null && endingWarehouse == null && warehouse != null) ||
          (startingWarehouse == null && endingWarehouse != null && warehouse != null) ||
          (startingWarehouse != null && endingWarehouse != null && warehouse != null)) {
        throw new IllegalArgumentException(
            "Must specify one of three warehouse states:"
            + "1) warehouse only OR "
            + "2) startingWarehouse AND endingWarehouse only OR "
            + "3) warehouse, startingWarehouse, and endingWarehouse all null");
      }
    }
  }
}
