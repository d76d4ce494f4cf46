/*
 * Snapshots a whole route into a value object implementing OptimizedRoute. from() copies the
 * scalar fields, wraps the starting and ending warehouses with WarehouseTerminus.fromWarehouse,
 * and maps each waypoint through RouteWaypoint.fromWaypoint into a list. The tree below the route
 * is thus rebuilt from this package's own types. The warehouse getters and the terminus getters
 * share the same two objects, and equals, hashCode and toString cover all ten fields.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.common.core.models.route.OptimizedRoute;
import io.foxtrot.common.core.models.route.OptimizedTerminus;
import io.foxtrot.common.core.models.route.OptimizedWarehouse;
import io.foxtrot.common.core.models.route.OptimizedWaypoint;
import io.foxtrot.common.core.models.route.version.OptimizedRouteVersion;
import io.foxtrot.deps.annimon.stream.Stream;
import io.foxtrot.deps.google.guava.base.MoreObjects;

import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joda.time.DateTime;

public class RouteData implements OptimizedRoute {
    private final String id;
    private final DateTime startTime;
    private final String name;
    private final WarehouseTerminus startingWarehouse;
    private final WarehouseTerminus endingWarehouse;
    private final List<? extends OptimizedWaypoint> waypoints;
    private final String remainingRoutePolyline;
    private final boolean optimizable;
    private boolean routeStarted;
    private final OptimizedRouteVersion routeVersion;

    /**
     * Takes a List of RouteWaypoint, but the field is typed as a wildcard list of
     * OptimizedWaypoint so getWaypoints can expose it under the interface type.
     */
    private RouteData(final String id,
                      final DateTime startTime,
                      final String name,
                      final WarehouseTerminus startingWarehouse,
                      final WarehouseTerminus endingWarehouse,
                      final List<RouteWaypoint> waypoints,
                      final String remainingRoutePolyline,
                      final boolean optimizable,
                      final boolean routeStarted,
                      final OptimizedRouteVersion routeVersion) {
        this.id = id;
        this.startTime = startTime;
        this.name = name;
        this.startingWarehouse = startingWarehouse;
        this.endingWarehouse = endingWarehouse;
        this.waypoints = waypoints;
        this.remainingRoutePolyline = remainingRoutePolyline;
        this.optimizable = optimizable;
        this.routeStarted = routeStarted;
        this.routeVersion = routeVersion;
    }

    /**
     * Stores the planned start time as startTime, so getStartTime and getPlannedStartTime both
     * return it. The source route's own getStartTime is not read.
     */
    public static RouteData from(final OptimizedRoute route) {
        return new RouteData(route.getId(),
                             route.getPlannedStartTime(),
                             route.getName(),
                             WarehouseTerminus.fromWarehouse(route.getStartingWarehouse()),
                             WarehouseTerminus.fromWarehouse(route.getEndingWarehouse()),
                             Stream.of(route.getWaypoints())
                                   .map(RouteWaypoint::fromWaypoint)
                                   .collect(ListCollector.toImmutableList()),
                             route.getRemainingRoutePolyline(),
                             route.isOptimizable(),
                             route.hasRouteStarted(),
                             route.getOptimizedRouteVersion());
    }

    @Nonnull
    @Override
    public String getId() { return id; }

    @Nonnull
    @Override
    public DateTime getStartTime() { return startTime; }

    /**
     * Reads the same field as getStartTime, so the two accessors cannot differ here.
     */
    @Nonnull
    @Override
    public DateTime getPlannedStartTime() { return startTime; }

    @Nonnull
    @Override
    public boolean hasRouteStarted() { return routeStarted; }

    @Nonnull
    @Override
    public String getName() { return name; }

    /**
     * Unchecked cast of the wildcard list; the stored list is returned directly, not copied.
     */
    @Nonnull
    @Override
    public List<OptimizedWaypoint> getWaypoints() { return (List<OptimizedWaypoint>) waypoints; }

    @Nonnull
    @Override
    public OptimizedWarehouse getStartingWarehouse() { return startingWarehouse; }

    @Nonnull
    @Override
    public OptimizedWarehouse getEndingWarehouse() { return endingWarehouse; }

    /**
     * Returns the same WarehouseTerminus as getStartingWarehouse, typed as a terminus.
     */
    @Nonnull
    @Override
    public OptimizedTerminus getStartingTerminus() { return startingWarehouse; }

    /**
     * Same object as getEndingWarehouse.
     */
    @Nonnull
    @Override
    public OptimizedTerminus getEndingTerminus() { return endingWarehouse; }

    @Nullable
    @Override
    public String getRemainingRoutePolyline() { return remainingRoutePolyline; }

    @Override
    public OptimizedRouteVersion getOptimizedRouteVersion() { return routeVersion; }

    @Override
    public boolean isOptimizable() { return optimizable; }

    @Override
    public boolean equals(final Object o) {
        if (this == o) { return true; }
        // The getClass test means another OptimizedRoute implementation with the same values never
        // equals this one; convert it with from() first.
        if (o == null || getClass() != o.getClass()) { return false; }
        final RouteData routeData = (RouteData) o;
        // Routes are equal only when every field matches, including routeStarted and the whole
        // waypoint list compared element by element.
        return optimizable == routeData.optimizable
               && routeStarted == routeData.routeStarted
               && Objects.equals(id, routeData.id)
               && Objects.equals(startTime, routeData.startTime)
               && Objects.equals(name, routeData.name)
               && Objects.equals(startingWarehouse, routeData.startingWarehouse)
               && Objects.equals(endingWarehouse, routeData.endingWarehouse)
               && Objects.equals(waypoints, routeData.waypoints)
               && Objects.equals(remainingRoutePolyline, routeData.remainingRoutePolyline)
               && Objects.equals(routeVersion, routeData.routeVersion);
    }

    @Override
    public int hashCode() {
        // Hashes the same ten fields as equals, so equal routes hash alike.
        return Objects.hash(id,
                            startTime,
                            name,
                            startingWarehouse,
                            endingWarehouse,
                            waypoints,
                            remainingRoutePolyline,
                            optimizable,
                            routeStarted,
                            routeVersion);
    }

    /**
     * Prints routeStarted under the label hasRouteStarted, matching the getter name rather than
     * the field name.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                          .add("id", id)
                          .add("startTime", startTime)
                          .add("name", name)
                          .add("startingWarehouse", startingWarehouse)
                          .add("endingWarehouse", endingWarehouse)
                          .add("waypoints", waypoints)
                          .add("remainingRoutePolyline", remainingRoutePolyline)
                          .add("optimizable", optimizable)
                          .add("hasRouteStarted", routeStarted)
                          .add("routeVersion", routeVersion)
                          .toString();
    }
}
