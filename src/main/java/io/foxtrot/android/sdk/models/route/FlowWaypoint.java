/*
 * Represents one stop both as a row and as the waypoint views that the route code reads. Instances
 * come either from the DBFlow constructor, whose null child lists a query fills on first read, or
 * from create, which gives non-null lists so no query runs. create stamps the waypoint's id onto
 * each delivery and operating-hours entry, and FlowRoute.addWaypoints later stamps the route id
 * through setRouteId. Coordinates, eta and optional texts are stored as nullable columns and
 * turned back into a Location, a DateTime or null on read.
 */
package io.foxtrot.android.sdk.models.route;

import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.BaseModel;

import io.foxtrot.android.sdk.internal.Clocks;
import io.foxtrot.android.sdk.models.IdGenerator;
import io.foxtrot.common.core.models.Location;
import io.foxtrot.common.core.models.route.DeliveryWithAttempts;
import io.foxtrot.common.core.models.route.InternalWaypoint;
import io.foxtrot.common.core.models.route.OptimizedDelivery;
import io.foxtrot.common.core.models.route.OptimizedOperatingHours;
import io.foxtrot.common.core.models.route.OptimizedTimeWindow;
import io.foxtrot.deps.annimon.stream.Optional;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joda.time.DateTime;

/**
 * Stop of a FlowRoute, stored in the `FlowWaypoint` table. Its deliveries and operating hours are
 * loaded from the database on first use, like FlowDelivery's attempts, and saved with it by
 * FlowWaypointAdapter.
 */
public class FlowWaypoint extends BaseModel implements InternalWaypoint {

  /**
   * Local id; deliveries and operating hours carry it to point at this stop.
   */
  String id;

  @Nullable
  Long foxId;

  @Nullable
  Double latitude;

  @Nullable
  Double longitude;

  String name;

  @Nullable
  String address;

  String customerId;

  @Nullable
  Date eta;

  @Nullable
  Long serviceTimeInSeconds;

  @Nullable
  Long distanceInMetersFromPreviousWaypoint;

  @Nullable
  Long timeInSecondsFromPreviousWaypoint;

  String email;

  String phone;

  String contactName;

  /**
   * Id of the owning FlowRoute, stored in `route_id`.
   */
  String route;

  /**
   * Position in the route; FlowRoute loads its waypoints in ascending order of this value.
   */
  Integer sequence;

  @Nullable
  Long waitingTimeInSeconds;

  /**
   * Null until first read for rows loaded from the table, and cached after that, so rows inserted
   * later are not seen.
   */
  List<FlowDelivery> deliveries;

  List<FlowOperatingHours> operatingHours;

  // For DBFlow...
  @Deprecated
  public FlowWaypoint() {
  }

  public static FlowWaypoint create(int sequence, List<FlowDelivery> deliveries,
      List<FlowOperatingHours> operatingHours) {
    // Generates a fresh id, so each call yields a distinct stop even when the data is equal.
    return create(IdGenerator.generateId(), sequence, deliveries, operatingHours);
  }

  /**
   * The deliveries and operating hours are pointed at this waypoint's id.
   */
  public static FlowWaypoint create(String id, int sequence, List<FlowDelivery> deliveries,
      List<FlowOperatingHours> operatingHours) {
    FlowWaypoint waypoint = new FlowWaypoint();
    waypoint.id = id;
    waypoint.sequence = sequence;
    // Fresh lists are made, so the caller's lists are never stored; only their elements are, after
    // each is pointed at this id.
    waypoint.deliveries = new ArrayList<>();
    for (FlowDelivery delivery : deliveries) {
      waypoint.deliveries.add(delivery.setWaypoint(id));
    }
    waypoint.operatingHours = new ArrayList<>();
    for (FlowOperatingHours hours : operatingHours) {
      waypoint.operatingHours.add(hours.setWaypointId(id));
    }
    return waypoint;
  }

  public List<FlowDelivery> getFlowDeliveries() {
    if (deliveries == null) {
      // No ordering is requested here, unlike for operating hours.
      deliveries = SQLite.select()
          .from(FlowDelivery.class)
          .where(FlowDeliveryAdapter.waypointId.eq(id))
          .queryList();
    }
    return deliveries;
  }

  public List<FlowOperatingHours> getFlowOperatingHours() {
    if (operatingHours == null) {
      // Sorted ascending by hoursId, so the windows come back in the order of their ids.
      operatingHours = SQLite.select()
          .from(FlowOperatingHours.class)
          .where(FlowOperatingHoursAdapter.waypointId.eq(id))
          .orderBy(FlowOperatingHoursAdapter.hoursId, true)
          .queryList();
    }
    return operatingHours;
  }

  @Nonnull
  @Override
  public String getId() {
    return id;
  }

  @Nullable
  @Override
  public Long getFoxId() {
    return foxId;
  }

  public Integer getSequence() {
    return sequence;
  }

  public String getRouteId() {
    return route;
  }

  @Nullable
  @Override
  public String getAddress() {
    return address;
  }

  @Override
  public String getContactEmail() {
    return email;
  }

  @Override
  public String getContactName() {
    return contactName;
  }

  @Override
  public String getContactPhone() {
    return phone;
  }

  @Nonnull
  @Override
  public String getCustomerId() {
    return customerId;
  }

  @Nonnull
  @Override
  public Collection<OptimizedDelivery> getDeliveries() {
    // Copies the cached list into a new one typed as the interface, so edits to the result don't
    // reach the waypoint.
    return new ArrayList<OptimizedDelivery>(getFlowDeliveries());
  }

  @Nonnull
  @Override
  public List<DeliveryWithAttempts> getInternalDeliveries() {
    return new ArrayList<DeliveryWithAttempts>(getFlowDeliveries());
  }

  @Nullable
  @Override
  public Long getDistanceInMetersFromPreviousWaypoint() {
    return distanceInMetersFromPreviousWaypoint;
  }

  @Nullable
  @Override
  public DateTime getEta() {
    // The stored Date is converted on each read; null stays null.
    return eta == null ? null : Clocks.fromDate(eta);
  }

  /**
   * Present only when both coordinates are stored.
   */
  @Nullable
  @Override
  public Location getLocation() {
    return latitude != null && longitude != null ? Location.create(latitude, longitude) : null;
  }

  @Nonnull
  @Override
  public String getName() {
    return name;
  }

  @Nonnull
  @Override
  public Collection<OptimizedOperatingHours> getOperatingHours() {
    return new ArrayList<OptimizedOperatingHours>(getFlowOperatingHours());
  }

  @Nonnull
  @Override
  public Collection<OptimizedTimeWindow> getTimeWindows() {
    // Same rows as getOperatingHours; each operating-hours entry serves as both views.
    return new ArrayList<OptimizedTimeWindow>(getFlowOperatingHours());
  }

  @Nullable
  @Override
  public Long getServiceTimeInSeconds() {
    return serviceTimeInSeconds;
  }

  @Nullable
  @Override
  public Long getTimeInSecondsFromPreviousWaypoint() {
    return timeInSecondsFromPreviousWaypoint;
  }

  @Nullable
  @Override
  public Long getWaitingTimeInSeconds() {
    return waitingTimeInSeconds;
  }

  public FlowWaypoint setFoxId(@Nullable Long foxId) {
    this.foxId = foxId;
    return this;
  }

  public FlowWaypoint setLocation(@Nonnull Optional<Location> location) {
    // An empty Optional clears both coordinates together, which keeps getLocation consistent: both
    // are set or both are null.
    this.latitude = location.map(Location::getLatitude).orElse(null);
    this.longitude = location.map(Location::getLongitude).orElse(null);
    return this;
  }

  public FlowWaypoint setName(@Nonnull String name) {
    this.name = name;
    return this;
  }

  public FlowWaypoint setAddress(@Nonnull Optional<String> address) {
    // An empty Optional stores null, which reads back as a null address.
    this.address = address.orElse(null);
    return this;
  }

  public FlowWaypoint setCustomerId(@Nonnull String customerId) {
    this.customerId = customerId;
    return this;
  }

  /**
   * Takes a Date, unlike the DateTime that getEta returns, so callers convert before setting.
   */
  public FlowWaypoint setEta(@Nullable Date eta) {
    this.eta = eta;
    return this;
  }

  public FlowWaypoint setServiceTimeInSeconds(@Nonnull Optional<Long> serviceTimeInSeconds) {
    // Empty stores null, so getServiceTimeInSeconds then returns null.
    this.serviceTimeInSeconds = serviceTimeInSeconds.orElse(null);
    return this;
  }

  public FlowWaypoint setDistanceInMetersFromPreviousWaypoint(@Nullable Long distance) {
    this.distanceInMetersFromPreviousWaypoint = distance;
    return this;
  }

  public FlowWaypoint setTimeInSecondsFromPreviousWaypoint(@Nullable Long time) {
    this.timeInSecondsFromPreviousWaypoint = time;
    return this;
  }

  public FlowWaypoint setEmail(String email) {
    this.email = email;
    return this;
  }

  public FlowWaypoint setPhone(String phone) {
    this.phone = phone;
    return this;
  }

  public FlowWaypoint setContactName(String contactName) {
    this.contactName = contactName;
    return this;
  }

  public FlowWaypoint setWaitingTimeInSeconds(@Nullable Long waitingTimeInSeconds) {
    this.waitingTimeInSeconds = waitingTimeInSeconds;
    return this;
  }

  /**
   * A route's cached list keeps its current order; the new sequence changes the order only when a
   * route loads its waypoints from the table again.
   */
  public FlowWaypoint setSequence(int sequence) {
    this.sequence = sequence;
    return this;
  }

  /**
   * Package-private; FlowRoute.addWaypoints calls it for each waypoint it attaches.
   */
  FlowWaypoint setRouteId(String routeId) {
    this.route = routeId;
    return this;
  }
}
