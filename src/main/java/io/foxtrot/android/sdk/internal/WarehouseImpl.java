/*
 * Represents a warehouse at either end of a route as an immutable value built through
 * WarehouseBuilder. It carries identity and place data plus arrival data: eta and the distance and
 * time from the previous waypoint, each of which may stay null. OptimizedRouteImpl holds two of
 * these and returns each both as WarehouseTerminus and as OptimizedTerminus. Equality and hashing
 * cover all seven fields, and isStub reports false for every object of this class.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.common.core.models.Location;
import io.foxtrot.common.core.models.route.WarehouseTerminus;
import io.foxtrot.deps.google.guava.base.Objects;
import io.foxtrot.deps.google.guava.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joda.time.DateTime;

public class WarehouseImpl implements WarehouseTerminus {

    private final String id;
    private final String name;
    private final String address;
    private final Location location;
    private final DateTime eta;
    /**
     * This field and the next stay null unless their builder setters were called; the getters
     * return them as stored, with no defaults.
     */
    private final Long distanceInMetersFromPreviousWaypoint;
    private final Long timeInSecondsFromPreviousWaypoint;

    private WarehouseImpl(@Nonnull String id,
                          @Nonnull String name,
                          @Nonnull String address,
                          @Nonnull Location location,
                          @Nullable DateTime eta,
                          @Nullable Long distanceInMetersFromPreviousWaypoint,
                          @Nullable Long timeInSecondsFromPreviousWaypoint) {

        this.id = id;
        this.name = name;
        this.address = address;
        this.location = location;
        this.eta = eta;
        this.distanceInMetersFromPreviousWaypoint = distanceInMetersFromPreviousWaypoint;
        this.timeInSecondsFromPreviousWaypoint = timeInSecondsFromPreviousWaypoint;
    }

    public static WarehouseBuilder builder() {
        return new WarehouseBuilder();
    }

    @Override
    @Nonnull
    public String getId() {
        return this.id;
    }

    @Override
    @Nonnull
    public Location getLocation() {
        return this.location;
    }

    @Override
    @Nonnull
    public String getName() {
        return this.name;
    }

    @Override
    @Nonnull
    public String getAddress() {
        return this.address;
    }

    @Nullable
    @Override
    public DateTime getEta() {
        return eta;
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

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WarehouseImpl)) {
            return false;
        }
        WarehouseImpl that = (WarehouseImpl) obj;
        // Null optional fields count as equal to null, so two warehouses that both lack an eta can
        // still be equal if every other field matches.
        return
            Objects.equal(this.id, that.id) &&
            Objects.equal(this.location, that.location) &&
            Objects.equal(this.name, that.name) &&
            Objects.equal(this.address, that.address) &&
            Objects.equal(this.eta, that.eta) &&
            Objects.equal(this.distanceInMetersFromPreviousWaypoint, that.distanceInMetersFromPreviousWaypoint) &&
            Objects.equal(this.timeInSecondsFromPreviousWaypoint, that.timeInSecondsFromPreviousWaypoint);
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields as equals, so equal warehouses hash alike.
        return Objects.hashCode(id, location, name, address, eta, distanceInMetersFromPreviousWaypoint, timeInSecondsFromPreviousWaypoint);
    }

    @Override
    public boolean isStub() {
        return false;
    }

    /**
     * All fields start null. build requires only name, address and id, so location, eta and both
     * previous-waypoint values may be left unset.
     */
    public static class WarehouseBuilder {

        private String id;
        private Location location;
        private String name;
        private String address;
        private DateTime eta;
        private Long distanceInMetersFromPreviousWaypoint;
        private Long timeInSecondsFromPreviousWaypoint;

        private WarehouseBuilder() {
        }

        public WarehouseBuilder setId(@Nonnull String id) {
            this.id = id;
            return this;
        }

        public WarehouseBuilder setLocation(@Nonnull Location location) {
            this.location = location;
            return this;
        }

        public WarehouseBuilder setName(@Nonnull String name) {
            this.name = name;
            return this;
        }

        public WarehouseBuilder setAddress(@Nonnull String address) {
            this.address = address;
            return this;
        }

        /**
         * eta may be null in the built object; leaving this setter uncalled is how a warehouse
         * without an eta is made.
         */
        public WarehouseBuilder setEta(@Nonnull DateTime eta) {
            this.eta = eta;
            return this;
        }

        public WarehouseBuilder setDistanceInMetersFromPreviousWaypoint(@Nonnull Long distanceInMetersFromPreviousWaypoint) {
            this.distanceInMetersFromPreviousWaypoint = distanceInMetersFromPreviousWaypoint;
            return this;
        }

        public WarehouseBuilder setTimeInSecondsFromPreviousWaypoint(@Nonnull Long timeInSecondsFromPreviousWaypoint) {
            this.timeInSecondsFromPreviousWaypoint = timeInSecondsFromPreviousWaypoint;
            return this;
        }

        /**
         * Checks name, then address, then id, and throws NullPointerException for the first
         * missing one; the id message calls it clientId.
         */
        public WarehouseImpl build() {
            Preconditions.checkNotNull(name, "name cannot be null");
            Preconditions.checkNotNull(address, "address cannot be null");
            Preconditions.checkNotNull(id, "clientId cannot be null");

            return new WarehouseImpl(id, name, address, location, eta, distanceInMetersFromPreviousWaypoint, timeInSecondsFromPreviousWaypoint);
        }
    }
}
