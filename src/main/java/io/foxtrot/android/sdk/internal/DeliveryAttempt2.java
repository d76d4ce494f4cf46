/*
 * Holds one immutable delivery attempt record and the builder that creates it. Callers fill a
 * Builder through its setters and then call build or buildWithValidation, which check the required
 * fields before calling the private constructor. toBuilder goes the other way: it copies every
 * field into a fresh Builder so that a changed copy can be made. Optional fields are stored as
 * Optional, and the getters for notes, delivery code, visible route version and quantity unwrap
 * them into nullable values for the DeliveryAttemptRecord interface.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.common.core.models.Location;
import io.foxtrot.common.core.models.route.DeliveryAttemptRecord;
import io.foxtrot.common.core.models.route.DeliveryCode;
import io.foxtrot.common.core.models.route.DeliveryStatus;
import io.foxtrot.common.core.models.route.version.OptimizedRouteVersion;
import io.foxtrot.common.core.models.route.version.RouteVersion;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.google.guava.base.Objects;
import io.foxtrot.deps.google.guava.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joda.time.DateTime;

public class DeliveryAttempt2 implements DeliveryAttemptRecord {
    private final Long foxId;

    private final String id;

    private final DeliveryStatus status;

    private final DateTime timestamp;

    /**
     * The Optional fields are stored exactly as the builder passes them, so a null Optional set on
     * the builder stays null here; only visibleRouteVersion is normalised in the constructor.
     */
    private final Optional<Location> location;

    private final Boolean valid;

    private final Integer routeVersion;

    private final Optional<String> notes;

    private final Optional<DeliveryCode> deliveryCode;

    private final Optional<Integer> visibleRouteVersion;

    private final Optional<Double> quantity;

    private DeliveryAttempt2(Long foxId, String id, DeliveryStatus status, DateTime timestamp,
                             Optional<Location> location, Boolean valid, Integer routeVersion,
                             Optional<String> notes, Optional<DeliveryCode> deliveryCode,
                             Optional<Integer> visibleRouteVersion,
                             Optional<Double> quantity) {
        this.foxId = foxId;
        this.id = id;
        this.status = status;
        this.timestamp = timestamp;
        this.location = location;
        this.valid = valid;
        this.routeVersion = routeVersion;
        this.notes = notes;
        this.deliveryCode = deliveryCode;
        // A null Optional is turned into Optional.empty(), so getVisibleRouteVersion can call map
        // without a null check. For example, setVisibleRouteVersion(null) followed by build()
        // makes that getter return null instead of throwing.
        this.visibleRouteVersion = Optional.ofNullable(visibleRouteVersion).orElse(Optional.empty());
        this.quantity = quantity;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Copies all eleven fields, passing the Optional fields through unchanged. toBuilder().build()
     * therefore succeeds only when foxId is non-null, because build checks it, even if this object
     * was created with the foxId check skipped.
     */
    @Nonnull
    public Builder toBuilder() {
        return DeliveryAttempt2.builder()
                .setFoxId(foxId)
                .setId(id)
                .setStatus(status)
                .setTimestamp(timestamp)
                .setValid(valid)
                .setRouteVersion(routeVersion)
                .setNotes(notes)
                .setLocation(location)
                .setDeliveryCode(deliveryCode)
                .setVisibleRouteVersion(visibleRouteVersion)
                .setQuantity(quantity);
    }

    @Override
    @Nonnull
    public String getId() {
        return id;
    }

    @Override
    @Nonnull
    public Long getFoxId() {
        return foxId;
    }

    @Override
    @Nonnull
    public DeliveryStatus getStatus() {
        return status;
    }

    @Override
    @Nonnull
    public DateTime getTimestamp() {
        return timestamp;
    }

    @Override
    @Nonnull
    public Boolean isValid() {
        return valid;
    }

    @Override
    @Nonnull
    public Integer routeVersion() {
        return routeVersion;
    }

    @Override
    @Nonnull
    public Optional<Location> getLocation() {
        return location;
    }

    /**
     * Unwraps the stored Optional, so an absent note comes back as null rather than as an empty
     * Optional; getDeliveryCode and getQuantity below work the same way.
     */
    @Override
    @Nullable
    public String getNotes() {
        return notes.orElse(null);
    }

    @Override
    @Nullable
    public DeliveryCode getDeliveryCode() {
        return deliveryCode.orElse(null);
    }

    /**
     * Passes the stored integer through RouteVersion.of only when it is present; an empty value
     * gives null.
     */
    @Override
    @Nullable
    public OptimizedRouteVersion getVisibleRouteVersion() {
        return visibleRouteVersion.map(RouteVersion::of)
                .orElse(null);
    }

    @Override
    @Nullable
    public Double getQuantity() {
        return quantity.orElse(null);
    }

    /**
     * Compares ten fields in order and returns false at the first difference. status is compared
     * with != instead of Objects.equal. visibleRouteVersion is not compared, so two attempts that
     * differ only there are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof DeliveryAttempt2)) {
            return false;
        } else {
            DeliveryAttempt2 that = (DeliveryAttempt2) o;
            if (!Objects.equal(this.foxId, that.foxId)) {
                return false;
            } else if (!Objects.equal(this.id, that.id)) {
                return false;
            } else if (this.status != that.status) {
                return false;
            } else if (!Objects.equal(this.timestamp, that.timestamp)) {
                return false;
            } else if (!Objects.equal(this.valid, that.valid)) {
                return false;
            } else if (!Objects.equal(this.routeVersion, that.routeVersion)) {
                return false;
            } else if (!Objects.equal(this.location, that.location)) {
                return false;
            } else if (!Objects.equal(this.notes, that.notes)) {
                return false;
            } else if (!Objects.equal(this.deliveryCode, that.deliveryCode)) {
                return false;
            } else {
                return !Objects.equal(this.quantity, that.quantity) ? false : true;
            }
        }
    }

    /**
     * Hashes the same ten fields that equals compares and leaves out visibleRouteVersion, so equal
     * objects get equal hash codes.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(new Object[]{
                this.foxId,
                this.id,
                this.status,
                this.timestamp,
                this.valid,
                this.routeVersion,
                this.location,
                this.notes,
                this.deliveryCode,
                this.quantity
        });
    }

    /**
     * The required fields start as null and must be set before building; the five Optional fields
     * start empty, so they may be left unset.
     */
    public static class Builder {
        private Long foxId;

        private String id;

        private DeliveryStatus status;

        private DateTime timestamp;

        private Boolean valid;

        private Integer routeVersion;

        private Optional<String> notes = Optional.empty();

        private Optional<Location> location = Optional.empty();

        private Optional<DeliveryCode> deliveryCode = Optional.empty();

        private Optional<Integer> visibleRouteVersion = Optional.empty();

        private Optional<Double> quantity = Optional.empty();

        public Builder setFoxId(Long foxId) {
            this.foxId = foxId;
            return this;
        }

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setStatus(DeliveryStatus status) {
            this.status = status;
            return this;
        }

        public Builder setTimestamp(DateTime timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder setValid(Boolean valid) {
            this.valid = valid;
            return this;
        }

        public Builder setRouteVersion(Integer routeVersion) {
            this.routeVersion = routeVersion;
            return this;
        }

        public Builder setNotes(Optional<String> notes) {
            this.notes = notes;
            return this;
        }

        public Builder setLocation(Optional<Location> location) {
            this.location = location;
            return this;
        }

        public Builder setDeliveryCode(Optional<DeliveryCode> deliveryCode) {
            this.deliveryCode = deliveryCode;
            return this;
        }

        public Builder setVisibleRouteVersion(Optional<Integer> visibleRouteVersion) {
            this.visibleRouteVersion = visibleRouteVersion;
            return this;
        }

        public Builder setQuantity(Optional<Double> quantity) {
            this.quantity = quantity;
            return this;
        }

        /**
         * Same as buildWithValidation(false), so foxId is required.
         */
        public DeliveryAttempt2 build() {
            return buildWithValidation(false);
        }

        /**
         * Passing true skips only the foxId check. id, status, timestamp, valid, routeVersion and
         * quantity are still required, and a missing one throws NullPointerException from
         * Preconditions.checkNotNull with the message shown.
         */
        public DeliveryAttempt2 buildWithValidation(boolean skipRiderValidation) {
            if (!skipRiderValidation) {
                Preconditions.checkNotNull(this.foxId, "foxId cannot be null");
            }
            Preconditions.checkNotNull(this.id, "clientId cannot be null");
            Preconditions.checkNotNull(this.status, "status cannot be null");
            Preconditions.checkNotNull(this.timestamp, "timestamp cannot be null");
            Preconditions.checkNotNull(this.valid, "isValid cannot be null");
            Preconditions.checkNotNull(this.routeVersion, "routeVersion cannot be null");
            // quantity defaults to Optional.empty(), so this check fails only after an explicit
            // setQuantity(null); an empty quantity is accepted.
            Preconditions.checkNotNull(this.quantity, "quantity cannot be null");
            return new DeliveryAttempt2(this.foxId, this.id, this.status, this.timestamp, this.location, this.valid, this.routeVersion, this.notes, this.deliveryCode, this.visibleRouteVersion, this.quantity);
        }
    }
}
