/*
 * Holds a warehouse's location, name and address in final fields, which can only be set through
 * the nested builder. The builder collects values through chained setters, and build checks them
 * before calling the private constructor. As a result, every built warehouse has non-null fields
 * and a name and address of at most 200 characters each. Equality, hash codes and toString use all
 * three fields.
 */
package io.foxtrot.common.core.models.route;

import io.foxtrot.common.core.models.Location;
import io.foxtrot.deps.google.guava.base.MoreObjects;
import io.foxtrot.deps.google.guava.base.Objects;
import io.foxtrot.deps.google.guava.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * A class to represent a single warehouse in a route.
 */
public final class Warehouse {

  @Nonnull
  private final Location location;
  @Nonnull
  private final String name;

  @Nonnull
  private final String address;

  private Warehouse(@Nonnull Location location, @Nonnull String name, @Nonnull String address) {
    this.location = location;
    this.name = name;
    this.address = address;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * @return The {@link Location}.
   */
  @Nonnull
  public Location getLocation() {
    return location;
  }

  /**
   * @return The name of the warehouse.
   */
  @Nonnull
  public String getName() {
    return name;
  }

  /**
   * @return The address of the warehouse.
   */
  @Nonnull
  public String getAddress() {
    return address;
  }


  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof Warehouse)) {
      return false;
    }
    final Warehouse warehouse = (Warehouse) o;
    return Objects.equal(location, warehouse.location) &&
        Objects.equal(name, warehouse.name) &&
        Objects.equal(address, warehouse.address);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(location, name, address);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("location", location)
        .add("name", name)
        .add("address", address)
        .toString();
  }

  public static final class Builder {

    /**
     * Left null until their setters are called; build rejects any that are still null.
     */
    private Location location;
    private String name;
    private String address;

    private Builder() {
    }

    public Builder setLocation(@Nonnull Location location) {
      this.location = location;
      return this;
    }

    public Builder setName(@Nonnull String name) {
      this.name = name;
      return this;
    }

    /** Maximum 200 characters. */
    public Builder setAddress(@Nonnull String address) {
      this.address = address;
      return this;
    }

    /**
     * Checks run in the order name, address, location and stop at the first failure. A null value
     * throws NullPointerException, while a string longer than 200 characters throws
     * IllegalArgumentException. For example, a 201-character name fails before the address or
     * location is looked at.
     */
    public Warehouse build() {
      Preconditions.checkNotNull(name, "name cannot be null");
      Preconditions.checkArgument(name.length() <= 200, "name cannot contain more than 200 characters");
      Preconditions.checkNotNull(address, "address cannot be null");
      // Placed after the address null check, since length() on a null address would throw without
      // the intended message; 200 characters pass and 201 fail.
      Preconditions.checkArgument(address.length() <= 200, "address cannot contain more than 200 characters");
      Preconditions.checkNotNull(location, "location cannot be null");

      return new Warehouse(location, name, address);
    }
  }
}
