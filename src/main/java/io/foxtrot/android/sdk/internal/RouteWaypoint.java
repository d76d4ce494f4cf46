/*
 * Holds a fixed copy of a waypoint's fields, taken once by fromWaypoint from any OptimizedWaypoint
 * implementation. Apart from the two collections, every value, including the Location and the
 * DateTime, is stored exactly as the source returns it. The getters hand back the stored values,
 * and unchecked casts widen the stored lists to the collection types the interface declares.
 * equals, hashCode and toString all cover the same fifteen fields, so two snapshots are equal only
 * when every field matches, the converted lists included.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.common.core.models.Location;
import io.foxtrot.common.core.models.route.OptimizedDelivery;
import io.foxtrot.common.core.models.route.OptimizedOperatingHours;
import io.foxtrot.common.core.models.route.OptimizedTimeWindow;
import io.foxtrot.common.core.models.route.OptimizedWaypoint;
import io.foxtrot.deps.annimon.stream.Stream;
import io.foxtrot.deps.google.guava.base.MoreObjects;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joda.time.DateTime;

/**
 * Immutable snapshot of an OptimizedWaypoint. Deliveries and operating hours are converted into
 * OptimizedDeliveryData and TimeWindowData lists when the snapshot is built.
 */
public class RouteWaypoint implements OptimizedWaypoint {
  private final String id;
  private final Location location;
  private final String name;
  private final String address;
  private final String customerId;
  private final DateTime eta;
  private final Long serviceTimeInSeconds;
  private final Long distanceInMetersFromPreviousWaypoint;
  private final Long timeInSecondsFromPreviousWaypoint;
  private final String contactEmail;
  private final String contactPhone;
  private final String contactName;
  /**
   * Declared with wildcards because the constructor receives lists of OptimizedDeliveryData and
   * TimeWindowData; the getters cast them back to the interface element types.
   */
  private final List<? extends OptimizedDelivery> deliveries;
  private final List<? extends OptimizedOperatingHours> operatingHours;
  private final Long waitingTimeInSeconds;

  /**
   * Private, so the two lists always come from the conversions in fromWaypoint.
   */
  private RouteWaypoint(String id, Location location, String name, String address, String customerId,
                        DateTime eta, Long serviceTimeInSeconds,
                        Long distanceInMetersFromPreviousWaypoint,
                        Long timeInSecondsFromPreviousWaypoint,
                        List<OptimizedDeliveryData> deliveries,
                        List<TimeWindowData> operatingHours,
                        String contactEmail, String contactPhone, String contactName,
                        Long waitingTimeInSeconds) {
    this.id = id;
    this.location = location;
    this.name = name;
    this.address = address;
    this.customerId = customerId;
    this.eta = eta;
    this.serviceTimeInSeconds = serviceTimeInSeconds;
    this.distanceInMetersFromPreviousWaypoint = distanceInMetersFromPreviousWaypoint;
    this.timeInSecondsFromPreviousWaypoint = timeInSecondsFromPreviousWaypoint;
    this.contactEmail = contactEmail;
    this.contactPhone = contactPhone;
    this.contactName = contactName;
    this.deliveries = deliveries;
    this.operatingHours = operatingHours;
    this.waitingTimeInSeconds = waitingTimeInSeconds;
  }

  public static RouteWaypoint fromWaypoint(OptimizedWaypoint w) {
    return new RouteWaypoint(w.getId(), w.getLocation(), w.getName(), w.getAddress(),
        w.getCustomerId(), w.getEta(), w.getServiceTimeInSeconds(),
        w.getDistanceInMetersFromPreviousWaypoint(), w.getTimeInSecondsFromPreviousWaypoint(),
        Stream.of(w.getDeliveries()).map(OptimizedDeliveryData::from).collect(ListCollector.toImmutableList()),
        Stream.of(w.getOperatingHours()).map(TimeWindowData::from)
            .collect(ListCollector.toImmutableList()),
        w.getContactEmail(), w.getContactPhone(), w.getContactName(), w.getWaitingTimeInSeconds());
  }

  @Override
  @Nonnull
  public String getId() {
    return id;
  }

  @Override
  @Nullable
  public Location getLocation() {
    return location;
  }

  @Override
  @Nonnull
  public String getName() {
    return name;
  }

  @Override
  @Nullable
  public String getAddress() {
    return address;
  }

  @Override
  @Nonnull
  public String getCustomerId() {
    return customerId;
  }

  @Override
  @Nullable
  public DateTime getEta() {
    return eta;
  }

  @Nullable
  @Override
  public Long getServiceTimeInSeconds() {
    return serviceTimeInSeconds;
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
  @Nonnull
  public Collection<OptimizedDelivery> getDeliveries() {
    // This is an unchecked cast of the stored list; no copy is made. It holds only because every
    // OptimizedDeliveryData is read by callers as an OptimizedDelivery.
    return (Collection<OptimizedDelivery>) deliveries;
  }

  /**
   * getOperatingHours and getTimeWindows return the same stored list under two element types.
   * Generic casts are unchecked at run time, so an element that is not of the requested type fails
   * only when a caller uses it as one.
   */
  @Override
  @Nonnull
  public Collection<OptimizedOperatingHours> getOperatingHours() {
    return (Collection<OptimizedOperatingHours>) operatingHours;
  }

  @Override
  @Nonnull
  public Collection<OptimizedTimeWindow> getTimeWindows() {
    return (Collection<OptimizedTimeWindow>) operatingHours;
  }

  @Override
  public String getContactEmail() {
    return contactEmail;
  }

  @Override
  public String getContactName() {
    return contactName;
  }

  @Override
  public String getContactPhone() {
    return contactPhone;
  }

  @Override
  @Nullable
  public Long getWaitingTimeInSeconds() {
    return waitingTimeInSeconds;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // The getClass comparison means only another RouteWaypoint can be equal, never a different
    // OptimizedWaypoint implementation holding the same values.
    if (o == null || getClass() != o.getClass()) return false;

    RouteWaypoint that = (RouteWaypoint) o;

    // Lists compare element by element in order, so the same deliveries in a different order make
    // two snapshots unequal.
    return Objects.equals(id, that.id) &&
        Objects.equals(location, that.location) &&
        Objects.equals(name, that.name) &&
        Objects.equals(address, that.address) &&
        Objects.equals(customerId, that.customerId) &&
        Objects.equals(eta, that.eta) &&
        Objects.equals(serviceTimeInSeconds, that.serviceTimeInSeconds) &&
        Objects.equals(distanceInMetersFromPreviousWaypoint, that.distanceInMetersFromPreviousWaypoint) &&
        Objects.equals(timeInSecondsFromPreviousWaypoint, that.timeInSecondsFromPreviousWaypoint) &&
        Objects.equals(deliveries, that.deliveries) &&
        Objects.equals(operatingHours, that.operatingHours)  &&
        Objects.equals(contactEmail, that.contactEmail) &&
        Objects.equals(contactPhone, that.contactPhone) &&
        Objects.equals(contactName, that.contactName) &&
        Objects.equals(waitingTimeInSeconds, that.waitingTimeInSeconds);
  }

  @Override
  public int hashCode() {
    return Objects.hash(id, location, name, address, customerId, eta, serviceTimeInSeconds,
        distanceInMetersFromPreviousWaypoint, timeInSecondsFromPreviousWaypoint, deliveries,
        operatingHours, contactEmail, contactPhone, contactName, waitingTimeInSeconds);
  }

  @Override
  public String toString() {
    // The contact email and phone appear under the keys email and phone rather than under their
    // field names.
    return MoreObjects.toStringHelper(this)
        .add("id", id)
        .add("location", location)
        .add("name", name)
        .add("address", address)
        .add("customerId", customerId)
        .add("eta", eta)
        .add("serviceTimeInSeconds", serviceTimeInSeconds)
        .add("distanceInMetersFromPreviousWaypoint", distanceInMetersFromPreviousWaypoint)
        .add("timeInSecondsFromPreviousWaypoint", timeInSecondsFromPreviousWaypoint)
        .add("deliveries", deliveries)
        .add("operatingHours", operatingHours)
        .add("email", contactEmail)
        .add("phone", contactPhone)
        .add("contactName", contactName)
        .add("waitingTimeInSeconds", waitingTimeInSeconds)
        .toString();
  }

}
