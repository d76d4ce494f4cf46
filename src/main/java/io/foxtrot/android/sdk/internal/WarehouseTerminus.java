/*
 * Holds a fixed copy of a warehouse terminus, taken once by fromWarehouse from any
 * OptimizedWarehouse. The six values are stored as the source returns them, and the getters return
 * them unchanged. equals, hashCode and toString cover the same six fields, and there is no id, so
 * two termini with the same location, name, address, eta and leg values are equal.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.common.core.models.Location;
import io.foxtrot.common.core.models.route.OptimizedTerminus;
import io.foxtrot.common.core.models.route.OptimizedWarehouse;
import io.foxtrot.deps.google.guava.base.MoreObjects;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joda.time.DateTime;

public class WarehouseTerminus implements OptimizedTerminus {

  private final Location location;
  private final String name;
  private final String address;
  private final DateTime eta;
  private final Long distanceInMetersFromPreviousWaypoint;
  private final Long timeInSecondsFromPreviousWaypoint;

  /**
   * Private, so fromWarehouse is the only way to create an instance and no subclass can be
   * declared outside this class.
   */
  private WarehouseTerminus(Location location, String name, String address,
                            DateTime eta, Long distanceInMetersFromPreviousWaypoint,
                            Long timeInSecondsFromPreviousWaypoint) {
    this.location = location;
    this.name = name;
    this.address = address;
    this.eta = eta;
    this.distanceInMetersFromPreviousWaypoint = distanceInMetersFromPreviousWaypoint;
    this.timeInSecondsFromPreviousWaypoint = timeInSecondsFromPreviousWaypoint;
  }

  public static WarehouseTerminus fromWarehouse(OptimizedWarehouse w) {
    return new WarehouseTerminus(w.getLocation(), w.getName(), w.getAddress(), w.getEta(),
        w.getDistanceInMetersFromPreviousWaypoint(), w.getTimeInSecondsFromPreviousWaypoint());
  }

  @Override
  @Nonnull
  public Location getLocation() {
    return location;
  }

  @Override
  @Nonnull
  public String getName() {
    return name;
  }

  @Override
  @Nonnull
  public String getAddress() {
    return address;
  }

  @Override
  @Nullable
  public DateTime getEta() {
    return eta;
  }

  @Override
  @Nullable
  public Long getDistanceInMetersFromPreviousWaypoint() {
    return distanceInMetersFromPreviousWaypoint;
  }

  @Override
  @Nullable
  public Long getTimeInSecondsFromPreviousWaypoint() {
    return timeInSecondsFromPreviousWaypoint;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // The getClass comparison means only another WarehouseTerminus can be equal, never a different
    // OptimizedTerminus implementation holding the same values.
    if (o == null || getClass() != o.getClass()) return false;

    WarehouseTerminus that = (WarehouseTerminus) o;

    return Objects.equals(location, that.location) &&
        Objects.equals(name, that.name) &&
        Objects.equals(address, that.address) &&
        Objects.equals(eta, that.eta) &&
        Objects.equals(distanceInMetersFromPreviousWaypoint, that.distanceInMetersFromPreviousWaypoint) &&
        Objects.equals(timeInSecondsFromPreviousWaypoint, that.timeInSecondsFromPreviousWaypoint);
  }

  @Override
  public int hashCode() {
    // Hashes the same fields that equals compares, so equal termini always hash alike.
    return Objects.hash(location, name, address, eta, distanceInMetersFromPreviousWaypoint,
        timeInSecondsFromPreviousWaypoint);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("location", location)
        .add("name", name)
        .add("address", address)
        .add("eta", eta)
        .add("distanceInMetersFromPreviousWaypoint", distanceInMetersFromPreviousWaypoint)
        .add("timeInSecondsFromPreviousWaypoint", timeInSecondsFromPreviousWaypoint)
        .toString();
  }
}
