/*
 * Describes a route end point as a row with three kinds of data: a fixed identity (id, name, stub
 * flag), values the server may update through setMutableData, and the route link and ending flag
 * set by attach. New warehouses come from create with a known id, from newLocalWarehouse with a
 * generated one, or from getStubWarehouse as a placeholder. Coordinates are stored as two columns
 * and rebuilt into a Location on each read, and the eta is stored as a Date and read as a
 * DateTime.
 */
package io.foxtrot.android.sdk.models.route;

import com.raizlabs.android.dbflow.structure.BaseModel;

import io.foxtrot.android.sdk.internal.Clocks;
import io.foxtrot.android.sdk.models.IdGenerator;
import io.foxtrot.common.core.models.Location;
import io.foxtrot.common.core.models.route.WarehouseTerminus;

import java.util.Date;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joda.time.DateTime;

/**
 * Starting or ending warehouse of a FlowRoute, stored in the `FlowWarehouse` table. The route
 * sets route and isEndingWarehouse when the warehouse is attached.
 */
public class FlowWarehouse extends BaseModel implements WarehouseTerminus {
  /**
   * Marker values for stub rows; isStub reads the flag, not these names.
   */
  static final String STUB_NAME = "Default Warehouse";
  static final String STUB_ADDRESS = "DC Warehouse";

  String id;

  Double latitude;

  Double longitude;

  String name;

  String address;

  Boolean isEndingWarehouse;

  /**
   * Null on rows saved without the flag, in which case isStub reports false.
   */
  Boolean isStub;

  @Nullable
  Date eta;

  @Nullable
  Long distanceInMetersFromPreviousWaypoint;

  @Nullable
  Long timeInSecondsFromPreviousWaypoint;

  String route;

  // For DBFlow...
  @Deprecated
  public FlowWarehouse() {
  }

  /**
   * Every new warehouse starts as a non-ending, non-stub row with no route until attach is called.
   */
  private FlowWarehouse(String id) {
    this.id = id;
    this.isEndingWarehouse = false;
    this.isStub = false;
  }

  public static FlowWarehouse create(@Nonnull String id) {
    return new FlowWarehouse(id);
  }

  /** A warehouse known only on this device, under a new local id. */
  public static FlowWarehouse newLocalWarehouse() {
    return new FlowWarehouse(IdGenerator.generateId());
  }

  /**
   * Placeholder for a route given without warehouses: zero coordinates, the name
   * 'Default Warehouse' and the address 'DC Warehouse', the values the isStub migration marks.
   */
  public static FlowWarehouse getStubWarehouse() {
    FlowWarehouse warehouse = newLocalWarehouse()
        .setLocation(Location.create(0, 0))
        .setName(STUB_NAME)
        .setAddress(STUB_ADDRESS);
    // Set after the builder chain; setIsStub is the other way to set it.
    warehouse.isStub = true;
    return warehouse;
  }

  @Nonnull
  @Override
  public String getId() {
    return id;
  }

  @Override
  public boolean isStub() {
    return Boolean.TRUE.equals(isStub);
  }

  public boolean isEndingWarehouse() {
    // Null reads as false, so a warehouse that was never attached counts as a starting one.
    return Boolean.TRUE.equals(isEndingWarehouse);
  }

  public String getRouteId() {
    return route;
  }

  @Nonnull
  @Override
  public String getAddress() {
    return address;
  }

  @Nonnull
  @Override
  public Location getLocation() {
    // Builds a new Location on each call from the two stored columns.
    return Location.create(latitude, longitude);
  }

  @Nonnull
  @Override
  public String getName() {
    return name;
  }

  @Nullable
  @Override
  public DateTime getEta() {
    // A null eta stays null instead of being converted.
    return eta == null ? null : Clocks.fromDate(eta);
  }

  @Nullable
  @Override
  public Long getDistanceInMetersFromPreviousWaypoint() {
    return distanceInMetersFromPreviousWaypoint;
  }

  @Nullable
  @Override
  public Long getTimeInSecondsFromPreviousWaypoint() {
    return timeInSecondsFromPreviousWaypoint;
  }

  public FlowWarehouse setAddress(@Nonnull String address) {
    this.address = address;
    return this;
  }

  public FlowWarehouse setLocation(@Nonnull Location location) {
    this.latitude = location.getLatitude();
    this.longitude = location.getLongitude();
    return this;
  }

  /**
   * Takes a boxed flag, so null can be stored, and it then reads as false.
   */
  public FlowWarehouse setIsStub(Boolean isStub) {
    this.isStub = isStub;
    return this;
  }

  public FlowWarehouse setName(@Nonnull String name) {
    this.name = name;
    return this;
  }

  public FlowWarehouse setEta(@Nullable Date eta) {
    this.eta = eta;
    return this;
  }

  public FlowWarehouse setDistanceInMetersFromPreviousWaypoint(@Nullable Long distance) {
    this.distanceInMetersFromPreviousWaypoint = distance;
    return this;
  }

  public FlowWarehouse setTimeInSecondsFromPreviousWaypoint(@Nullable Long time) {
    this.timeInSecondsFromPreviousWaypoint = time;
    return this;
  }

  /**
   * Copies what the server may change on an existing warehouse: location, address, eta and the
   * distance and time from the previous stop. The id, name and stub flag stay.
   */
  public FlowWarehouse setMutableData(@Nonnull WarehouseTerminus warehouse) {
    // Clocks.toNullableDate turns a missing eta into null, which clears any eta stored before.
    return setLocation(warehouse.getLocation())
        .setAddress(warehouse.getAddress())
        .setEta(Clocks.toNullableDate(warehouse.getEta()))
        .setDistanceInMetersFromPreviousWaypoint(warehouse.getDistanceInMetersFromPreviousWaypoint())
        .setTimeInSecondsFromPreviousWaypoint(warehouse.getTimeInSecondsFromPreviousWaypoint());
  }

  /**
   * Package-private; FlowRoute's warehouse setters call it, and the ending flag tells the route's
   * two warehouses apart.
   */
  FlowWarehouse attach(String routeId, boolean ending) {
    this.route = routeId;
    this.isEndingWarehouse = ending;
    return this;
  }
}
