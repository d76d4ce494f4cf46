/*
 * Wraps a vehicle plate number as a value object that can only be made through Builder. Builder's
 * build checks the plate inside Tracker.supplyTracked before calling the private constructor.
 * Equality and hashing use the plate alone.
 */
package io.foxtrot.common.core.models;

import io.foxtrot.android.sdk.internal.Tracker;
import io.foxtrot.deps.google.guava.base.MoreObjects;
import io.foxtrot.deps.google.guava.base.Objects;
import io.foxtrot.deps.google.guava.base.Preconditions;

import javax.annotation.Nonnull;

@SuppressWarnings({"unused", "WeakerAccess"})
public final class Vehicle {

  @Nonnull
  private final String plateNumber;

  private Vehicle(@Nonnull String plateNumber) {
    this.plateNumber = plateNumber;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Nonnull
  public String getPlateNumber() {
    return plateNumber;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof Vehicle)) {
      return false;
    }
    Vehicle vehicle = (Vehicle) o;
    // Plates are compared as exact, case-sensitive strings, so 'AB123' and 'ab123' are different
    // vehicles.
    return Objects.equal(plateNumber, vehicle.plateNumber);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(plateNumber);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
      .add("plateNumber", plateNumber)
      .toString();
  }

  public static final class Builder {

    private String plateNumber;

    private Builder() { }

    public Builder setPlateNumber(@Nonnull String plateNumber) {
      this.plateNumber = plateNumber;
      return this;
    }

    public Vehicle build() {
      // The checks run inside Tracker.supplyTracked, which gets only the call name and no argument map.
      return Tracker.supplyTracked("Vehicle.build()", () -> {
        // The null check comes first, so the length test never reads a null plate.
        Preconditions.checkNotNull(plateNumber, "plateNumber cannot be null");
        // The limit is inclusive: a 50-character plate builds, while a 51-character one throws
        // IllegalArgumentException.
        Preconditions.checkArgument(plateNumber.length() <= 50, "plateNumber cannot contain more than 50 characters");
        return new Vehicle(plateNumber);
      });
    }
  }
}
