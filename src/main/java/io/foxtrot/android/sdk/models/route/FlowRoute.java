/*
 * Holds one route row and the objects that hang off it, built fluently. create or createStub sets
 * the id first, and each setter that attaches a warehouse, vehicle or waypoints stamps that id
 * onto the child, so the id must be in place before them. Waypoints are cached in a list that
 * starts empty for new routes; for rows loaded from the table, a query fills it on first read. The
 * RouteDetails getters read these fields, turning the stored Date into a DateTime and null flags
 * into false.
 */
package io.foxtrot.android.sdk.models.route;

import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.BaseModel;

import io.foxtrot.android.sdk.internal.Clocks;
import io.foxtrot.common.core.models.route.IdentifiedVehicle;
import io.foxtrot.common.core.models.route.InternalWaypoint;
import io.foxtrot.common.core.models.route.OptimizedWaypoint;
import io.foxtrot.common.core.models.route.RouteDetails;
import io.foxtrot.common.core.models.route.RouteKey;
import io.foxtrot.common.core.models.route.version.OptimizedRouteVersion;
import io.foxtrot.common.core.models.route.version.RouteVersion;
import io.foxtrot.deps.annimon.stream.Optional;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joda.time.DateTime;

/**
 * A route as stored in the `FlowRoute` table. Its warehouses and vehicle are stored as their ids;
 * its waypoints are loaded on first use, ordered by sequence, and saved with it by
 * FlowRouteAdapter.
 */
public class FlowRoute extends BaseModel implements RouteDetails {

  /**
   * Client id; warehouses, the vehicle and waypoints carry it as their route.
   */
  String id;

  Date startTime;

  @Nullable
  Long foxId;

  String name;

  Integer version;

  Boolean isFinished;

  Boolean hasStarted;

  FlowWarehouse warehouse;

  FlowWarehouse endingWarehouse;

  @Nullable
  FlowVehicle vehicle;

  @Nullable
  String remainingRoutePolyline;

  Boolean optimizable;

  /**
   * Null until first read on rows loaded from the table; empty for routes made by create.
   */
  List<FlowWaypoint> waypoints;

  // For DBFlow...
  @Deprecated
  public FlowRoute() {
  }

  /**
   * New routes start unfinished, not started and optimizable, with an empty waypoint list, so no
   * query runs for them.
   */
  private FlowRoute(String id) {
    this.id = id;
    this.isFinished = false;
    this.hasStarted = false;
    this.optimizable = true;
    this.waypoints = new ArrayList<>();
  }

  public static FlowRoute create(@Nonnull String id) {
    return new FlowRoute(id);
  }

  /**
   * A route known only by its key: id, fox id, version, name and start time, with stub warehouses
   * and no waypoints.
   */
  public static FlowRoute createStub(@Nonnull RouteKey key) {
    // Example: a key whose model has no fox id gives a route with a null foxId, the key's sequence
    // as its version, and two fresh stub warehouses, the second one marked as ending.
    return create(key.getModel().getKey())
        .setFoxId(key.getModel().getFoxId().orElse(null))
        .setVersion(key.getSequence())
        .setName(key.getLabel())
        .setStartTime(key.getTime())
        .setStartingWarehouse(FlowWarehouse.getStubWarehouse())
        .setEndingWarehouse(FlowWarehouse.getStubWarehouse());
  }

  public List<FlowWaypoint> getFlowWaypoints() {
    if (waypoints == null) {
      // Sorted ascending by sequence, so the list keeps the stop order in which the waypoints were
      // saved.
      waypoints = SQLite.select()
          .from(FlowWaypoint.class)
          .where(FlowWaypointAdapter.routeIdProperty.eq(id))
          .orderBy(FlowWaypointAdapter.sequenceProperty, true)
          .queryList();
    }
    return waypoints;
  }

  /**
   * Attaches the waypoints to this route, after those it already has.
   */
  public FlowRoute addWaypoints(@Nonnull List<FlowWaypoint> newWaypoints) {
    // Works on the cached list itself, so added waypoints show up in later reads before anything
    // is saved.
    List<FlowWaypoint> all = getFlowWaypoints();
    for (FlowWaypoint waypoint : newWaypoints) {
      all.add(waypoint.setRouteId(id));
    }
    return this;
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

  @Nonnull
  @Override
  public String getName() {
    return name;
  }

  @Nonnull
  @Override
  public Integer getVersion() {
    return version;
  }

  @Override
  public OptimizedRouteVersion getOptimizedRouteVersion() {
    return RouteVersion.of(version);
  }

  @Nonnull
  @Override
  public Boolean isFinished() {
    // A null flag, as on a row with an empty column, reads as false.
    return Boolean.TRUE.equals(isFinished);
  }

  @Override
  public boolean hasRouteStarted() {
    return Boolean.TRUE.equals(hasStarted);
  }

  @Override
  public boolean isOptimizable() {
    return Boolean.TRUE.equals(optimizable);
  }

  @Nonnull
  @Override
  public DateTime getStartTime() {
    return Clocks.fromDate(startTime);
  }

  @Nonnull
  @Override
  public DateTime getPlannedStartTime() {
    return getStartTime();
  }

  @Nullable
  @Override
  public String getRemainingRoutePolyline() {
    return remainingRoutePolyline;
  }

  public FlowWarehouse getStartingFlowWarehouse() {
    return warehouse;
  }

  public FlowWarehouse getEndingFlowWarehouse() {
    return endingWarehouse;
  }

  @Nonnull
  @Override
  public FlowWarehouse getStartingWarehouse() {
    return warehouse;
  }

  @Nonnull
  @Override
  public FlowWarehouse getEndingWarehouse() {
    return endingWarehouse;
  }

  @Nonnull
  @Override
  public FlowWarehouse getStartingTerminus() {
    return warehouse;
  }

  @Nonnull
  @Override
  public FlowWarehouse getEndingTerminus() {
    return endingWarehouse;
  }

  public Optional<FlowVehicle> getFlowVehicle() {
    return Optional.ofNullable(vehicle);
  }

  @Nonnull
  @Override
  public Optional<IdentifiedVehicle> getVehicle() {
    return Optional.<IdentifiedVehicle>ofNullable(vehicle);
  }

  @Nonnull
  @Override
  public List<OptimizedWaypoint> getWaypoints() {
    // Returns a new list on each call, so changes to it don't reach the route's own waypoints.
    return new ArrayList<OptimizedWaypoint>(getFlowWaypoints());
  }

  @Nonnull
  @Override
  public List<InternalWaypoint> getInternalWaypoints() {
    return new ArrayList<InternalWaypoint>(getFlowWaypoints());
  }

  public FlowRoute setFoxId(@Nullable Long foxId) {
    this.foxId = foxId;
    return this;
  }

  public FlowRoute setStartTime(@Nonnull DateTime startTime) {
    this.startTime = Clocks.toDate(startTime);
    return this;
  }

  public FlowRoute setName(@Nonnull String name) {
    this.name = name;
    return this;
  }

  public FlowRoute setVersion(@Nonnull Integer version) {
    this.version = version;
    return this;
  }

  public FlowRoute setHasStarted(boolean hasStarted) {
    this.hasStarted = hasStarted;
    return this;
  }

  public FlowRoute setOptimizable(boolean optimizable) {
    this.optimizable = optimizable;
    return this;
  }

  public FlowRoute setRemainingRoutePolyline(@Nullable String remainingRoutePolyline) {
    this.remainingRoutePolyline = remainingRoutePolyline;
    return this;
  }

  public FlowRoute setVehicle(@Nonnull Optional<FlowVehicle> vehicle) {
    // An empty Optional clears the vehicle; a present one is first tagged with this route's id.
    this.vehicle = vehicle.map(v -> v.setRouteId(id)).orElse(null);
    return this;
  }

  public FlowRoute setStartingWarehouse(@Nonnull FlowWarehouse warehouse) {
    // attach marks this warehouse as not ending and setEndingWarehouse passes true, so a single
    // instance passed to both setters ends up marked by whichever call came last.
    this.warehouse = warehouse.attach(id, false);
    return this;
  }

  public FlowRoute setEndingWarehouse(@Nonnull FlowWarehouse warehouse) {
    this.endingWarehouse = warehouse.attach(id, true);
    return this;
  }

  /**
   * Only sets the flag; nothing here saves the row, so callers must save it for the change to
   * persist.
   */
  public FlowRoute startRoute() {
    this.hasStarted = true;
    return this;
  }

  public FlowRoute finishRoute() {
    this.isFinished = true;
    return this;
  }
}
