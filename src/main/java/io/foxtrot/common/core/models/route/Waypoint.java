/*
 * Describes a stop with a name, a customer ID, deliveries, operating hours, and an optional
 * location, address and service time, and can only be created through the nested Builder. The
 * builder keeps optional inputs as Optional. Its build method checks string lengths, required
 * nulls, a non-empty delivery list and a non-negative service time, then the private constructor
 * copies both collections into ImmutableLists. The getters unwrap an absent location or address to
 * null, while the service time is stored directly as a nullable Long. Equality and hash codes
 * cover all seven fields.
 */
package io.foxtrot.common.core.models.route;

import io.foxtrot.common.core.models.Location;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.google.guava.base.Objects;
import io.foxtrot.deps.google.guava.base.Preconditions;
import io.foxtrot.deps.google.guava.collect.ImmutableList;
import io.foxtrot.deps.google.guava.collect.Lists;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A class to represent a single waypoint in a route, where a waypoint is a destination at which one or more
 * deliveries are made.
 */
public final class Waypoint {

  /**
   * Optional.empty when no location was given; getLocation unwraps it to null.
   */
  @Nonnull
  private final Optional<Location> location;
  @Nonnull
  private final String name;
  @Nonnull
  private final Optional<String> address;
  @Nonnull
  private final String customerId;
  /**
   * Null when the builder never received a service time; otherwise zero or more, as build
   * enforces.
   */
  @Nullable
  private final Long serviceTimeInSeconds;
  /**
   * Never empty in a built waypoint, since build rejects an empty delivery list.
   */
  @Nonnull
  private final Collection<Delivery> deliveries;
  /**
   * May be empty; build rejects only a null collection here.
   */
  @Nonnull
  private final Collection<OperatingHours> operatingHours;

  private Waypoint(@Nonnull Optional<Location> location,
                   @Nonnull String name,
                   @Nonnull Optional<String> address,
                   @Nonnull String customerId,
                   @Nullable Long serviceTimeInSeconds,
                   @Nonnull Collection<Delivery> deliveries,
                   @Nonnull Collection<OperatingHours> operatingHours) {
    this.location = location;
    this.name = name;
    this.address = address;
    this.customerId = customerId;
    this.serviceTimeInSeconds = serviceTimeInSeconds;
    // Copying keeps the waypoint independent of the builder, which can still receive addDelivery
    // calls after build without affecting this instance.
    this.deliveries = ImmutableList.copyOf(deliveries);
    this.operatingHours = ImmutableList.copyOf(operatingHours);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * @return The {@link Location} for the waypoint, or {@code null} if unknown.
   */
  @Nullable
  public Location getLocation() {
    return location.orElse(null);
  }

  /**
   * @return The name of the waypoint.
   */
  @Nonnull
  public String getName() {
    return name;
  }

  /**
   * @return The address of the waypoint, or {@code null} if unknown.
   */
  @Nullable
  public String getAddress() {
    return address.orElse(null);
  }

  /**
   * @return The ID for the customer at the waypoint.
   */
  @Nonnull
  public String getCustomerId() {
    return customerId;
  }

  /**
   * @return The total time it takes for the vehicle to service the waypoint in seconds.
   */
  @Nullable
  public Long getServiceTimeInSeconds() {
    return serviceTimeInSeconds;
  }

  /**
   * @return The deliveries for the waypoint.
   */
  @Nonnull
  public Collection<Delivery> getDeliveries() {
    return deliveries;
  }

  /**
   * @return The operating hours for the waypoint.
   */
  @Nonnull
  public Collection<OperatingHours> getOperatingHours() {
    return operatingHours;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof Waypoint)) {
      return false;
    }
    final Waypoint waypoint = (Waypoint) o;
    // Compares the Optional-wrapped location and address, so two waypoints with no address match
    // on that field; both collections compare as ordered lists, so the same deliveries in a
    // different order are not equal.
    return Objects.equal(location, waypoint.location) &&
        Objects.equal(name, waypoint.name) &&
        Objects.equal(address, waypoint.address) &&
        Objects.equal(operatingHours, waypoint.operatingHours) &&
        Objects.equal(customerId, waypoint.customerId) &&
        Objects.equal(serviceTimeInSeconds, waypoint.serviceTimeInSeconds) &&
        Objects.equal(deliveries, waypoint.deliveries);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(location, name, address, customerId, serviceTimeInSeconds, deliveries, operatingHours);

  }

  public static final class Builder {

    /**
     * Optional fields start empty, so an unset location, address or service time needs no setter
     * call.
     */
    private Optional<Location> location = Optional.empty();
    private String name;
    private Optional<String> address = Optional.empty();
    private String customerId;
    private Optional<Long> serviceTimeInSeconds = Optional.empty();
    /**
     * Mutable lists, so addDelivery can append before any setDeliveries call.
     */
    private Collection<Delivery> deliveries = Lists.newArrayList();
    private Collection<OperatingHours> operatingHours = Lists.newArrayList();

    private Builder() {
    }

    public Builder setLocation(@Nullable Location location) {
      // Passing null clears a location set earlier.
      this.location = Optional.ofNullable(location);
      return this;
    }

    public Builder setName(@Nonnull String name) {
      this.name = name;
      return this;
    }

    /** Maximum 200 characters. */
    public Builder setAddress(@Nullable String address) {
      // Null clears an address set earlier; the 200-character limit is enforced only in build.
      this.address = Optional.ofNullable(address);
      return this;
    }

    public Builder setCustomerId(@Nonnull String customerId) {
      this.customerId = customerId;
      return this;
    }

    public Builder setServiceTimeInSeconds(@Nonnull Long serviceTimeInSeconds) {
      // Optional.of throws NullPointerException on null, so, unlike location and address, a
      // service time once set cannot be cleared back to absent.
      this.serviceTimeInSeconds = Optional.of(serviceTimeInSeconds);
      return this;
    }

    public Builder setDeliveries(@Nonnull Collection<Delivery> deliveries) {
      // Copies the argument and replaces any deliveries added earlier; later changes to the
      // caller's collection do not reach the builder.
      this.deliveries = Lists.newArrayList(deliveries);
      return this;
    }

    public Builder addDelivery(@Nonnull Delivery delivery) {
      // Appends to the current list, including one copied in by an earlier setDeliveries call.
      this.deliveries.add(delivery);
      return this;
    }

    public Builder setOperatingHours(@Nonnull Collection<OperatingHours> operatingHours) {
      // Copies and replaces the whole collection; the builder has no method that appends a single
      // operating-hours entry.
      this.operatingHours = Lists.newArrayList(operatingHours);
      return this;
    }

    /**
     * Checks run in the order written and stop at the first failure. A null name, customerId,
     * deliveries or operatingHours throws NullPointerException. An over-long string, an empty
     * delivery list or a negative service time throws IllegalArgumentException.
     */
    public Waypoint build() {
      Preconditions.checkNotNull(name, "name cannot be null");
      Preconditions.checkArgument(name.length() <= 200, "name cannot contain more than 200 characters");
      // The address is optional, so its 200-character limit applies only when one is present: a
      // missing address passes, and a 201-character one fails.
      if (address.isPresent()) {
        Preconditions.checkArgument(address.get().length() <= 200, "address cannot contain more than 200 characters");
      }
      Preconditions.checkNotNull(customerId, "customerId cannot be null");
      Preconditions.checkNotNull(deliveries, "deliveries cannot be null");
      Preconditions.checkArgument(!deliveries.isEmpty(), "deliveries cannot be empty");
      Preconditions.checkNotNull(operatingHours, "operatingHours cannot be null");
      // A service time of 0 passes and -1 throws; an unset service time skips the check.
      serviceTimeInSeconds.ifPresent(serviceTime -> Preconditions.checkArgument(serviceTime >= 0, "serviceTimeInSeconds must not be negative"));

      // orElse(null) turns an unset service time into the null that the constructor stores and
      // getServiceTimeInSeconds returns.
      return new Waypoint(location, name, address, customerId, serviceTimeInSeconds.orElse(null), deliveries, operatingHours);
    }
  }
}
