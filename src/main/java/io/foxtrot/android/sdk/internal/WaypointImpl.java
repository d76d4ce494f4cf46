/*
 * Represents one stop of a route as an immutable value. WaypointBuilder gathers the fields,
 * buildChecked checks them, and the private constructor freezes the delivery and operating-hour
 * lists into ImmutableLists. Several values are held as Optional and unwrapped to null by their
 * getters, so callers see nullable results. toBuilder copies every field back into a builder for
 * making a changed copy. Deliveries and operating hours are exposed through several typed views;
 * each view returns either a fresh immutable copy or the stored immutable list.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.common.core.models.Location;
import io.foxtrot.common.core.models.route.DeliveryWithAttempts;
import io.foxtrot.common.core.models.route.InternalWaypoint;
import io.foxtrot.common.core.models.route.OptimizedDelivery;
import io.foxtrot.common.core.models.route.OptimizedOperatingHours;
import io.foxtrot.common.core.models.route.OptimizedTimeWindow;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.google.guava.base.Objects;
import io.foxtrot.deps.google.guava.base.Preconditions;
import io.foxtrot.deps.google.guava.collect.ImmutableList;
import io.foxtrot.deps.google.guava.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joda.time.DateTime;

public class WaypointImpl implements InternalWaypoint {

    private final Long foxId;
    private final String id;
    private final String customerId;
    private final String name;
    /**
     * address, eta, location, serviceTimeInSeconds and waitingTimeInSeconds are held as Optional;
     * their getters return the contained value or null.
     */
    private final Optional<String> address;
    private final Optional<DateTime> eta;
    private final Optional<Location> location;
    private final Optional<Long> serviceTimeInSeconds;
    private final Long distanceInMetersFromPreviousWaypoint;
    private final Long timeInSecondsFromPreviousWaypoint;
    /**
     * Holds RouteParcel elements, which the getters expose as OptimizedDelivery or
     * DeliveryWithAttempts; the typed copies below require RouteParcel to be both.
     */
    private final List<RouteParcel> deliveries;
    private final List<TimeWindowImpl> operatingHours;
    private final String contactEmail;
    private final String contactPhone;
    private final String contactName;
    private final Optional<Long> waitingTimeInSeconds;

    private WaypointImpl(@Nullable Long foxId,
                        @Nonnull String id,
                        @Nonnull String customerId,
                        @Nonnull String name,
                        @Nonnull Optional<String> address,
                        @Nonnull Optional<DateTime> eta,
                        @Nonnull Optional<Location> location,
                        @Nonnull Optional<Long> serviceTimeInSeconds,
                        @Nullable Long distanceInMetersFromPreviousWaypoint,
                        @Nullable Long timeInSecondsFromPreviousWaypoint,
                        @Nonnull List<RouteParcel> deliveries,
                        @Nonnull List<TimeWindowImpl> operatingHours,
                        @Nullable String contactEmail,
                        @Nullable String contactPhone,
                        @Nullable String contactName,
                        @Nullable Optional<Long> waitingTimeInSeconds
    ) {
        this.foxId = foxId;
        this.id = id;
        this.customerId = customerId;
        this.name = name;
        this.address = address;
        this.eta = eta;
        this.location = location;
        this.serviceTimeInSeconds = serviceTimeInSeconds;
        this.distanceInMetersFromPreviousWaypoint = distanceInMetersFromPreviousWaypoint;
        this.timeInSecondsFromPreviousWaypoint = timeInSecondsFromPreviousWaypoint;
        // Copies keep the built waypoint apart from later changes to the lists passed in.
        this.deliveries = ImmutableList.copyOf(deliveries);
        this.operatingHours = ImmutableList.copyOf(operatingHours);
        this.contactEmail = contactEmail;
        this.contactPhone = contactPhone;
        this.contactName = contactName;
        this.waitingTimeInSeconds = waitingTimeInSeconds;
    }

    public static WaypointBuilder builder() {
        return new WaypointBuilder();
    }

    /**
     * Lists are copied into mutable ArrayLists for the builder. Optional fields are passed as they
     * are, so a waypoint without an eta gives a builder whose eta is still empty.
     */
    @Nonnull
    public WaypointBuilder toBuilder() {
        return builder()
            .setFoxId(this.foxId)
            .setId(this.id)
            .setCustomerId(this.customerId)
            .setAddress(this.address)
            .setDeliveries(Lists.newArrayList(this.deliveries))
            .setDistanceInMetersFromPreviousWaypoint(this.distanceInMetersFromPreviousWaypoint)
            .setEta(this.eta)
            .setLocation(this.location)
            .setName(this.name)
            .setServiceTimeInSeconds(this.serviceTimeInSeconds)
            .setTimeInSecondsFromPreviousWaypoint(this.timeInSecondsFromPreviousWaypoint)
            .setOperatingHours(Lists.newArrayList(this.operatingHours))
            .setContactEmail(this.contactEmail)
            .setContactPhone(this.contactPhone)
            .setContactName(this.contactName)
            .setWaitingTimeInSeconds(this.waitingTimeInSeconds);
    }

    @Override
    @Nonnull
    public String getId() {
        return this.id;
    }

    @Nullable
    @Override
    public Long getFoxId() {
        return this.foxId;
    }

    /**
     * Returns null when the location Optional is empty; build requires the Optional itself but not
     * a value inside it.
     */
    @Nullable
    @Override
    public Location getLocation() {
        return this.location.orElse(null);
    }

    @Override
    @Nonnull
    public String getName() {
        return this.name;
    }

    @Nullable
    @Override
    public String getAddress() {
        return this.address.orElse(null);
    }

    @Nonnull
    @Override
    public String getCustomerId() {
        return this.customerId;
    }

    @Nullable
    @Override
    public DateTime getEta() {
        return this.eta.orElse(null);
    }

    @Nullable
    @Override
    public Long getServiceTimeInSeconds() {
        return this.serviceTimeInSeconds.orElse(null);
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
    @Nonnull
    public Collection getDeliveries() {
        // Returns the raw Collection built by getDeliveryCopy, so each call gives a new immutable
        // list.
        return getDeliveryCopy();
    }

    @Override
    @Nonnull
    public Collection getOperatingHours() {
        return getOperatingHoursCopy();
    }

    /**
     * getDeliveryCopy and getInternalDeliveries copy the same stored list under different element
     * types; getDeliveryList returns the stored list itself, which is already immutable.
     */
    @Nonnull
    public List<OptimizedDelivery> getDeliveryCopy() {
        return ImmutableList.copyOf(deliveries);
    }

    @Nonnull
    @Override
    public List<DeliveryWithAttempts> getInternalDeliveries() {
        return ImmutableList.copyOf(deliveries);
    }

    @Nonnull
    public List<RouteParcel> getDeliveryList() {
        return this.deliveries;
    }

    /**
     * Operating hours and time windows are the same stored TimeWindowImpl list, copied under two
     * interface types.
     */
    @Nonnull
    public List<OptimizedOperatingHours> getOperatingHoursCopy() {
        return ImmutableList.copyOf(operatingHours);
    }

    @Nonnull
    @Override
    public Collection<OptimizedTimeWindow> getTimeWindows() {
        return ImmutableList.copyOf(operatingHours);
    }

    @Nullable
    @Override
    public String getContactEmail() {
        return contactEmail;
    }

    @Nullable
    @Override
    public String getContactName() {
        return contactName;
    }

    @Nullable
    @Override
    public String getContactPhone() {
        return contactPhone;
    }

    @Nullable
    @Override
    public Long getWaitingTimeInSeconds() {
        return waitingTimeInSeconds.orElse(null);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WaypointImpl)) {
            return false;
        }
        WaypointImpl that = (WaypointImpl) obj;
        // Compares all sixteen fields, including the Optional wrappers themselves, so an empty
        // Optional equals only another empty Optional. The list fields compare element by element.
        return
            Objects.equal(this.foxId, that.foxId) &&
            Objects.equal(this.id, that.id) &&
            Objects.equal(this.location, that.location) &&
            Objects.equal(this.name, that.name) &&
            Objects.equal(this.address, that.address) &&
            Objects.equal(this.customerId, that.customerId) &&
            Objects.equal(this.eta, that.eta) &&
            Objects.equal(this.serviceTimeInSeconds, that.serviceTimeInSeconds) &&
            Objects.equal(this.distanceInMetersFromPreviousWaypoint, that.distanceInMetersFromPreviousWaypoint) &&
            Objects.equal(this.timeInSecondsFromPreviousWaypoint, that.timeInSecondsFromPreviousWaypoint) &&
            Objects.equal(this.deliveries, that.deliveries) &&
            Objects.equal(this.operatingHours, that.operatingHours) &&
            Objects.equal(this.contactEmail, that.contactEmail) &&
            Objects.equal(this.contactPhone, that.contactPhone) &&
            Objects.equal(this.contactName, that.contactName) &&
            Objects.equal(this.waitingTimeInSeconds, that.waitingTimeInSeconds);
    }

    @Override
    public int hashCode() {
        // Hashes only the first twelve fields that equals compares, leaving out the three contact
        // values and waitingTimeInSeconds. Equal waypoints still hash alike, and waypoints that
        // differ only in those four fields share a hash.
        return Objects.hashCode(foxId, id, location, name, address, customerId, eta, serviceTimeInSeconds, distanceInMetersFromPreviousWaypoint,
                timeInSecondsFromPreviousWaypoint, deliveries, operatingHours);
    }

    /**
     * eta, waitingTimeInSeconds and both lists start empty. location, address and
     * serviceTimeInSeconds start null and must be set, even to Optional.empty(), before build can
     * succeed.
     */
    public static class WaypointBuilder {

        private Long foxId;
        private String id;
        private Optional<Location> location;
        private String name;
        private Optional<String> address;
        private String customerId;
        private Optional<DateTime> eta = Optional.empty();
        private Optional<Long> serviceTimeInSeconds;
        private Long distanceInMetersFromPreviousWaypoint;
        private Long timeInSecondsFromPreviousWaypoint;
        private String contactEmail;
        private String contactPhone;
        private String contactName;
        private List<RouteParcel> deliveries = new ArrayList<>();
        private List<TimeWindowImpl> operatingHours = new ArrayList<>();
        private Optional<Long> waitingTimeInSeconds = Optional.empty();

        private WaypointBuilder() {
        }

        /**
         * foxId may be left null only when building through buildChecked(true).
         */
        public WaypointBuilder setFoxId(@Nullable Long foxId) {
            this.foxId = foxId;
            return this;
        }

        public WaypointBuilder setId(@Nonnull String id) {
            this.id = id;
            return this;
        }

        public WaypointBuilder setLocation(@Nonnull Optional<Location> location) {
            this.location = location;
            return this;
        }

        public WaypointBuilder setName(@Nonnull String name) {
            this.name = name;
            return this;
        }

        public WaypointBuilder setAddress(@Nonnull Optional<String> address) {
            this.address = address;
            return this;
        }

        public WaypointBuilder setCustomerId(@Nonnull String customerId) {
            this.customerId = customerId;
            return this;
        }

        public WaypointBuilder setEta(@Nonnull Optional<DateTime> eta) {
            this.eta = eta;
            return this;
        }

        public WaypointBuilder setServiceTimeInSeconds(@Nonnull Optional<Long> serviceTimeInSeconds) {
            this.serviceTimeInSeconds = serviceTimeInSeconds;
            return this;
        }

        public WaypointBuilder setDistanceInMetersFromPreviousWaypoint(@Nullable Long distanceInMetersFromPreviousWaypoint) {
            this.distanceInMetersFromPreviousWaypoint = distanceInMetersFromPreviousWaypoint;
            return this;
        }

        public WaypointBuilder setTimeInSecondsFromPreviousWaypoint(@Nullable Long timeInSecondsFromPreviousWaypoint) {
            this.timeInSecondsFromPreviousWaypoint = timeInSecondsFromPreviousWaypoint;
            return this;
        }

        public WaypointBuilder setDeliveries(@Nonnull List<RouteParcel> deliveries) {
            // Copies the list so the caller's later changes do not reach the builder;
            // setOperatingHours does the same.
            this.deliveries = Lists.newArrayList(deliveries);
            return this;
        }

        public WaypointBuilder setOperatingHours(@Nonnull List<TimeWindowImpl> operatingHours) {
            this.operatingHours = Lists.newArrayList(operatingHours);
            return this;
        }

        /**
         * Contact values are optional in the built waypoint and build does not check them; any
         * left unset stay null.
         */
        public WaypointBuilder setContactEmail(@Nonnull String contactEmail) {
            this.contactEmail = contactEmail;
            return this;
        }

        public WaypointBuilder setContactPhone(@Nonnull String contactPhone) {
            this.contactPhone = contactPhone;
            return this;
        }

        public WaypointBuilder setContactName(@Nonnull String contactName) {
            this.contactName = contactName;
            return this;
        }

        public WaypointBuilder setWaitingTimeInSeconds(@Nonnull Optional<Long> waitingTimeInSeconds) {
            this.waitingTimeInSeconds = waitingTimeInSeconds;
            return this;
        }

        public WaypointImpl build() {
            return buildChecked(false);
        }

        /**
         * Null checks run first, in the order listed, and raise NullPointerException with the
         * given message; the id and customerId messages call them clientId and externalId. An
         * empty delivery list raises IllegalArgumentException. The two optional durations are then
         * checked only when present: a serviceTimeInSeconds of 0 passes, and -30 throws
         * IllegalArgumentException. With allowNullFoxId true a missing foxId is accepted; build
         * passes false, so it is rejected there.
         */
        public WaypointImpl buildChecked(boolean allowNullFoxId) {
            if (!allowNullFoxId) {
                Preconditions.checkNotNull(foxId, "foxId cannot be null");
            }
            Preconditions.checkNotNull(name, "name cannot be null");
            Preconditions.checkNotNull(address, "address cannot be null");
            Preconditions.checkNotNull(id, "clientId cannot be null");
            Preconditions.checkNotNull(customerId, "externalId cannot be null");
            Preconditions.checkNotNull(location, "location cannot be null");
            Preconditions.checkNotNull(deliveries, "deliveries cannot be null");
            Preconditions.checkArgument(!deliveries.isEmpty(), "deliveries cannot be empty");
            Preconditions.checkNotNull(operatingHours, "operatingHours cannot be null");

            // serviceTimeInSeconds has no default, so if it was never set this call throws
            // NullPointerException before any range check runs.
            serviceTimeInSeconds.ifPresent(WaypointBuilder::validateServiceTime);
            waitingTimeInSeconds.ifPresent(WaypointBuilder::validateWaitingTime);

            return new WaypointImpl(foxId, id, customerId, name, address,
                eta, location, serviceTimeInSeconds, distanceInMetersFromPreviousWaypoint,
                timeInSecondsFromPreviousWaypoint, deliveries, operatingHours,
                contactEmail, contactPhone, contactName, waitingTimeInSeconds);
        }

        /**
         * Rejects negative seconds only; zero and any positive value pass, and the value is stored
         * unchanged.
         */
        private static void validateServiceTime(Long serviceTimeInSeconds) {
            Preconditions.checkArgument(serviceTimeInSeconds >= 0, "serviceTimeInSeconds must not be negative");
        }

        /**
         * Same rule as validateServiceTime, applied to the waiting time.
         */
        private static void validateWaitingTime(Long waitingTimeInSeconds) {
            Preconditions.checkArgument(waitingTimeInSeconds >= 0, "waitingTimeInSeconds must not be negative");
        }
    }
}
