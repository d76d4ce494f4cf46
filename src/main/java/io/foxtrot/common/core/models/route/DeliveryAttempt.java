/*
 * Concrete delivery attempt whose status is chosen by the caller, built through a Builder that
 * starts with every optional field empty. build requires a status, limits notes to 1000 characters
 * and passes the Optionals straight to the shared base class. Unlike the reattempt and visit-later
 * types, this one can carry a quantity.
 */
package io.foxtrot.common.core.models.route;

import io.foxtrot.common.core.models.route.version.OptimizedRouteVersion;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.google.guava.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Adds no fields or overrides. Equality and hashing come from AbstractDeliveryAttempt, which only
 * treats two DeliveryAttempt instances as equal to each other.
 */
public final class DeliveryAttempt extends AbstractDeliveryAttempt {

    public static Builder builder() {
        return new Builder();
    }

    private DeliveryAttempt(@Nonnull final DeliveryStatus status,
                            @Nonnull final Optional<String> notes,
                            @Nonnull final Optional<DeliveryCode> deliveryCode,
                            final Optional<OptimizedRouteVersion> optimizedRouteVersion,
                            final Optional<Double> quantity) {
        super(status, notes, deliveryCode, optimizedRouteVersion, quantity);
    }

    public static final class Builder {
        private DeliveryStatus status;
        /**
         * Defaulting to empty rather than null keeps the base class getters, which call orElse,
         * working for fields the caller never sets.
         */
        private Optional<String> notes = Optional.empty();
        private Optional<DeliveryCode> deliveryCode = Optional.empty();
        private Optional<OptimizedRouteVersion> optimizedRouteVersion  = Optional.empty();
        private Optional<Double> quantity = Optional.empty();

        private Builder() {
        }

        public Builder setStatus(@Nonnull final DeliveryStatus status) {
            this.status = status;
            return this;
        }

        /**
         * Passing null clears any notes set earlier, because ofNullable turns it into an empty
         * Optional. The other nullable setters behave the same way.
         */
        public Builder setNotes(@Nullable final String value) {
            this.notes = Optional.ofNullable(value);
            return this;
        }

        public Builder setDeliveryCode(@Nullable final DeliveryCode code) {
            this.deliveryCode = Optional.ofNullable(code);
            return this;
        }

        public Builder setRouteVersion(final  @Nullable OptimizedRouteVersion  optimizedRouteVersion) {
            this.optimizedRouteVersion = Optional.ofNullable(optimizedRouteVersion);
            return this;
        }

        public Builder setQuantity(final @Nullable Double quantity) {
            this.quantity = Optional.ofNullable(quantity);
            return this;
        }

        public DeliveryAttempt build() {
            Preconditions.checkNotNull(this.status, "status cannot be null");
            // Absent notes skip the check. Notes of 1001 characters throw
            // IllegalArgumentException, while 1000 characters or an empty string pass.
            if (this.notes.isPresent()) {
                Preconditions.checkArgument(this.notes.get().length() <= 1000, "notes cannot contain more than 1000 characters");
            }
            return new DeliveryAttempt(this.status, this.notes, this.deliveryCode, this.optimizedRouteVersion, this.quantity);
        }
    }
}
