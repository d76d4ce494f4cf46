/*
 * Read-only view of an optimized route. It exposes the route's id and name, its starting and
 * ending termini, its waypoints as a list, and its planned start time. It also gives the route
 * version, whether the route has started and can be optimized, and an optional polyline of the
 * remaining route.
 */
package io.foxtrot.common.core.models.route;

import io.foxtrot.common.core.models.route.version.OptimizedRouteVersion;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joda.time.DateTime;

public interface OptimizedRoute {
    @Nonnull
    OptimizedTerminus getEndingTerminus();

    /**
     * Deprecated alongside the terminus getters, which return OptimizedTerminus, a subtype of
     * OptimizedWarehouse.
     */
    @Deprecated
    @Nonnull
    OptimizedWarehouse getEndingWarehouse();

    @Nonnull
    String getId();

    @Nonnull
    String getName();

    /**
     * The only getter here without a nullability annotation.
     */
    OptimizedRouteVersion getOptimizedRouteVersion();

    @Nonnull
    DateTime getPlannedStartTime();

    @Nullable
    String getRemainingRoutePolyline();

    @Deprecated
    @Nonnull
    DateTime getStartTime();

    @Nonnull
    OptimizedTerminus getStartingTerminus();

    @Deprecated
    @Nonnull
    OptimizedWarehouse getStartingWarehouse();

    @Nonnull
    List<OptimizedWaypoint> getWaypoints();

    @Nonnull
    boolean hasRouteStarted();

    boolean isOptimizable();
}
