/*
 * Holds one delivery route as an immutable value. OptimizedRouteBuilder collects the fields,
 * buildChecked checks the required ones, and the private constructor freezes the waypoint list
 * into an ImmutableList. toBuilder copies every field back into a fresh builder, so a changed
 * route is made by editing that builder and building again, not by altering this object. The
 * getters expose the same stored data through several interface views; for example, the waypoints
 * are available as OptimizedWaypoint, as InternalWaypoint and as the concrete WaypointImpl list.
 * Equality and hashing both cover all thirteen fields.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.common.core.models.route.IdentifiedVehicle;
import io.foxtrot.common.core.models.route.InternalWaypoint;
import io.foxtrot.common.core.models.route.OptimizedTerminus;
import io.foxtrot.common.core.models.route.OptimizedWaypoint;
import io.foxtrot.common.core.models.route.RouteDetails;
import io.foxtrot.common.core.models.route.WarehouseTerminus;
import io.foxtrot.common.core.models.route.version.OptimizedRouteVersion;
import io.foxtrot.common.core.models.route.version.RouteVersion;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.google.guava.base.Objects;
import io.foxtrot.deps.google.guava.base.Preconditions;
import io.foxtrot.deps.google.guava.collect.ImmutableList;
import io.foxtrot.deps.google.guava.collect.Lists;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joda.time.DateTime;

public class OptimizedRouteImpl implements RouteDetails {

    private final Long foxId;
    private final String id;
    private final DateTime startTime;
    private final String name;
    private final Integer version;
    private final Boolean finished;
    private final WarehouseTerminus startingWarehouse;
    private final WarehouseTerminus endingWarehouse;
    private final List<WaypointImpl> waypoints;
    private final Optional<VehicleImpl> vehicle;
    /**
     * Null when the builder was given an empty Optional; toBuilder wraps it again with
     * Optional.ofNullable, so the round trip keeps it empty.
     */
    private final String remainingRoutePolyline;
    private final boolean optimizable;
    private final boolean routeStarted;

    private OptimizedRouteImpl(
        @Nullable Long foxId,
        @Nonnull String id,
        @Nonnull DateTime startTime,
        @Nonnull String name,
        @Nonnull Integer version,
        @Nonnull Boolean finished,
        @Nonnull WarehouseTerminus startingWarehouse,
        @Nonnull WarehouseTerminus endingWarehouse,
        @Nonnull List<WaypointImpl> waypoints,
        @Nonnull Optional<VehicleImpl> vehicle,
        String remainingRoutePolyline,
        boolean isOptimizable,
        boolean routeStarted
    ) {
        this.foxId = foxId;
        this.id = id;
        this.startTime = startTime;
        this.name = name;
        this.version = version;
        this.finished = finished;
        this.startingWarehouse = startingWarehouse;
        this.endingWarehouse = endingWarehouse;
        // Copying here means later changes to the list passed in cannot reach this route.
        this.waypoints = ImmutableList.copyOf(waypoints);
        this.vehicle = vehicle;
        this.remainingRoutePolyline = remainingRoutePolyline;
        this.optimizable = isOptimizable;
        this.routeStarted = routeStarted;
    }

    public static OptimizedRouteBuilder builder() {
        return new OptimizedRouteBuilder();
    }

    @Nonnull
    public OptimizedRouteBuilder toBuilder() {
        // The waypoint list is copied into a mutable ArrayList so the builder can hold it; the
        // remaining fields are passed by reference.
        return builder()
            .setId(this.id)
            .setFoxId(this.foxId)
            .setStartTime(this.startTime)
            .setName(this.name)
            .setVersion(this.version)
            .setFinished(this.finished)
            .setStartingWarehouse(this.startingWarehouse)
            .setEndingWarehouse(this.endingWarehouse)
            .setWaypoints(Lists.newArrayList(this.waypoints))
            .setVehicle(this.vehicle)
            .setOptimizable(this.optimizable)
            .setRouteStarted(this.routeStarted)
            .setRemainingRoutePolyline(Optional.ofNullable(remainingRoutePolyline));
    }

    @Override
    @Nonnull
    public String getId() {
        return this.id;
    }

    @Nonnull
    @Override
    public DateTime getStartTime() {
        return this.startTime;
    }

    @Nonnull
    @Override
    public DateTime getPlannedStartTime() {
        // Planned start and start time are the same stored value.
        return getStartTime();
    }

    @Override
    @Nonnull
    public boolean hasRouteStarted() {
        return this.routeStarted;
    }

    @Nullable
    @Override
    public Long getFoxId() {
        return this.foxId;
    }

    @Override
    @Nonnull
    public String getName() {
        return this.name;
    }

    @Override
    @Nonnull
    public Integer getVersion() {
        return this.version;
    }

    @Override
    @Nonnull
    public Boolean isFinished() {
        return this.finished;
    }

    @Nonnull
    @Override
    public Optional<IdentifiedVehicle> getVehicle() {
        // Maps the stored VehicleImpl to its IdentifiedVehicle interface through toVehicle; an
        // empty Optional stays empty.
        return this.vehicle.map(OptimizedRouteImpl::toVehicle);
    }

    @Nonnull
    @Override
    public String getRemainingRoutePolyline() {
        return remainingRoutePolyline;
    }

    @Override
    public OptimizedRouteVersion getOptimizedRouteVersion() {
        // Derived from the stored version number on each call; the route stores nothing else about
        // it.
        return RouteVersion.forVersion(getVersion());
    }

    @Override
    @Nonnull
    public List<OptimizedWaypoint> getWaypoints() {
        // Each call returns a new ImmutableList typed for the public waypoint interface.
        // getInternalWaypoints does the same for InternalWaypoint, while getStops returns the
        // stored list itself, which is already immutable.
        return ImmutableList.copyOf(this.waypoints);
    }

    @Nonnull
    @Override
    public List<InternalWaypoint> getInternalWaypoints() {
        return ImmutableList.copyOf(this.waypoints);
    }

    @Nonnull
    public List<WaypointImpl> getStops() {
        return this.waypoints;
    }

    @Override
    @Nonnull
    public WarehouseTerminus getStartingWarehouse() {
        return this.startingWarehouse;
    }

    @Override
    @Nonnull
    public WarehouseTerminus getEndingWarehouse() {
        return this.endingWarehouse;
    }

    @Override
    @Nonnull
    public OptimizedTerminus getStartingTerminus() {
        // The starting and ending termini are the same warehouse objects that the warehouse
        // getters return, seen through OptimizedTerminus.
        return this.startingWarehouse;
    }

    @Override
    @Nonnull
    public OptimizedTerminus getEndingTerminus() {
        return this.endingWarehouse;
    }

    @Override
    public boolean isOptimizable() {
        return this.optimizable;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OptimizedRouteImpl)) {
            return false;
        }
        OptimizedRouteImpl that = (OptimizedRouteImpl) obj;
        // Compares every field, and the waypoint lists element by element. Two routes are equal
        // only if all their stops, vehicle, polyline and flags match as well.
        return
            Objects.equal(this.id, that.id) &&
            Objects.equal(this.foxId, that.foxId) &&
            Objects.equal(this.startTime, that.startTime) &&
            Objects.equal(this.name, that.name) &&
            Objects.equal(this.version, that.version) &&
            Objects.equal(this.finished, that.finished) &&
            Objects.equal(this.startingWarehouse, that.startingWarehouse) &&
            Objects.equal(this.endingWarehouse, that.endingWarehouse) &&
            Objects.equal(this.waypoints, that.waypoints) &&
            Objects.equal(this.vehicle, that.vehicle) &&
            Objects.equal(this.remainingRoutePolyline, that.remainingRoutePolyline) &&
            Objects.equal(this.routeStarted, that.routeStarted) &&
            Objects.equal(this.optimizable, that.optimizable);
    }

    /**
     * Uses the same thirteen fields as equals, so equal routes always hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(id, foxId, startTime, name, version,
            finished, startingWarehouse, endingWarehouse, waypoints, vehicle, remainingRoutePolyline, optimizable, routeStarted);
    }

    /**
     * Only an upcast, which lets Optional.map change the element type from VehicleImpl to
     * IdentifiedVehicle.
     */
    private static IdentifiedVehicle toVehicle(VehicleImpl v) {
        return v;
    }

    /**
     * Fields start null except three. vehicle starts empty, and optimizable and routeStarted both
     * start true, so a route built without those setters is optimizable and counted as started.
     */
    public static class OptimizedRouteBuilder {

        private String id;
        private DateTime startTime;
        private Long foxId;
        private String name;
        private Integer version;
        private Boolean finished;
        private WarehouseTerminus startingWarehouse;
        private WarehouseTerminus endingWarehouse;
        private List<WaypointImpl> waypoints;
        private Optional<VehicleImpl> vehicle = Optional.empty();
        private String remainingRoutePolyline;
        private boolean optimizable = true;
        private boolean routeStarted = true;

        private OptimizedRouteBuilder() {
        }

        public OptimizedRouteBuilder setFoxId(@Nullable Long foxId) {
            this.foxId = foxId;
            return this;
        }

        public OptimizedRouteBuilder setId(@Nonnull String id) {
            this.id = id;
            return this;
        }

        public OptimizedRouteBuilder setVersion(@Nonnull  Integer version) {
            this.version = version;
            return this;
        }

        public OptimizedRouteBuilder setFinished(Boolean finished) {
            this.finished = finished;
            return this;
        }

        public OptimizedRouteBuilder setStartTime(@Nonnull DateTime startTime) {
            this.startTime = startTime;
            return this;
        }

        public OptimizedRouteBuilder setName(@Nonnull String name) {
            this.name = name;
            return this;
        }

        public OptimizedRouteBuilder setWaypoints(@Nonnull List<WaypointImpl> waypoints) {
            // Copies the caller's list so the caller's later changes do not affect the builder.
            this.waypoints = Lists.newArrayList(waypoints);
            return this;
        }

        public OptimizedRouteBuilder setStartingWarehouse(@Nonnull WarehouseTerminus startingWarehouse) {
            this.startingWarehouse = startingWarehouse;
            return this;
        }

        public OptimizedRouteBuilder setEndingWarehouse(@Nonnull WarehouseTerminus endingWarehouse) {
            this.endingWarehouse = endingWarehouse;
            return this;
        }

        public OptimizedRouteBuilder setVehicle(@Nonnull Optional<VehicleImpl> vehicle) {
            this.vehicle = vehicle;
            return this;
        }

        public OptimizedRouteBuilder setRemainingRoutePolyline(@Nonnull Optional<String> remainingRoutePolyline) {
            this.remainingRoutePolyline = remainingRoutePolyline.orElse(null);
            return this;
        }

        public OptimizedRouteBuilder setOptimizable(@Nonnull boolean optimizable) {
            this.optimizable = optimizable;
            return this;
        }

        public OptimizedRouteBuilder setRouteStarted(@Nonnull boolean routeStarted) {
            this.routeStarted = routeStarted;
            return this;
        }

        /**
         * Same as buildChecked(false), so a route without a foxId is rejected here.
         */
        public OptimizedRouteImpl build() {
            return buildChecked(false);
        }

        /**
         * Checks run in the order listed, and the first failure is thrown. A missing field raises
         * NullPointerException with the given message, where id is called clientId; an empty
         * waypoint list raises IllegalArgumentException. For example, a builder with every field
         * set but foxId passes with allowNullFoxId true and throws "foxId cannot be null" with
         * false. vehicle, remainingRoutePolyline and routeStarted are not checked.
         */
        public OptimizedRouteImpl buildChecked(boolean allowNullFoxId) {
            if (!allowNullFoxId) {
                Preconditions.checkNotNull(foxId, "foxId cannot be null");
            }
            Preconditions.checkNotNull(name, "name cannot be null");
            Preconditions.checkNotNull(id, "clientId cannot be null");
            Preconditions.checkNotNull(version, "version cannot be null");
            Preconditions.checkNotNull(finished, "finished cannot be null");
            Preconditions.checkNotNull(startTime, "startTime cannot be null");
            Preconditions.checkNotNull(startingWarehouse, "startingWarehouse cannot be null");
            Preconditions.checkNotNull(endingWarehouse, "endingWarehouse cannot be null");
            Preconditions.checkNotNull(waypoints, "waypoints cannot be null");
            Preconditions.checkArgument(!waypoints.isEmpty(), "waypoints cannot be empty");
            Preconditions.checkNotNull(optimizable, "optimizable cannot be null");

            return new OptimizedRouteImpl(foxId, id, startTime, name, version, finished, startingWarehouse, endingWarehouse, waypoints, vehicle,
                    remainingRoutePolyline, optimizable, routeStarted);
        }
    }
}
