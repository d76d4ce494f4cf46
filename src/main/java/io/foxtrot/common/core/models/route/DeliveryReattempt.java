/*
 * Delivery attempt that always has status AUTHORIZE_REATTEMPT and never a quantity, built through
 * its own Builder. The Builder stores a time window as OperatingHours, so setTimeWindow and the
 * deprecated setOperatingHours write the same field, and the base class turns it back into a
 * TimeWindow on construction. build checks the notes length inside a supplier handed to
 * Tracker.supplyTracked and returns that call's result.
 */
package io.foxtrot.common.core.models.route;

import io.foxtrot.android.sdk.internal.Tracker;
import io.foxtrot.common.core.models.route.version.OptimizedRouteVersion;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.google.guava.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class DeliveryReattempt extends AbstractDeliveryAttemptWithOperatingHours {

    public static Builder builder() {
        return new Builder();
    }

    private DeliveryReattempt(@Nonnull final Optional<String> notes,
                              @Nonnull final Optional<DeliveryCode> deliveryCode,
                              @Nonnull final Optional<OperatingHours> operatingHours,
                              final Optional<OptimizedRouteVersion> optimizedRouteVersion,
                              final Optional<Double> quantity) {
        // The status is fixed here, so the builder has no status setter and callers cannot choose
        // one.
        super(DeliveryStatus.AUTHORIZE_REATTEMPT, notes, deliveryCode, operatingHours, optimizedRouteVersion, quantity);
    }

    public static final class Builder {
        private Optional<DeliveryCode> deliveryCode = Optional.empty();
        /**
         * Shared by both time setters. Whichever runs last decides the value, and passing null to
         * either one clears it.
         */
        private Optional<OperatingHours> operatingHours = Optional.empty();
        private Optional<String> notes = Optional.empty();
        private Optional<OptimizedRouteVersion> optimizedRouteVersion  = Optional.empty();

        private Builder() {
        }

        @Deprecated
        public Builder setOperatingHours(@Nullable final OperatingHours hours) {
            this.operatingHours = Optional.ofNullable(hours);
            return this;
        }

        public Builder setTimeWindow(@Nullable final TimeWindow window) {
            // Copies only start and end into a new OperatingHours. The TimeWindow read back from
            // the built object therefore has the same start and end as the one passed in.
            this.operatingHours = window == null ? Optional.empty() : Optional.ofNullable(OperatingHours.builder()
                    .setStart(window.getStart())
                    .setEnd(window.getEnd())
                    .build());
            return this;
        }

        public Builder setNotes(@Nullable final String value) {
            this.notes = Optional.ofNullable(value);
            return this;
        }

        public Builder setDeliveryCode(@Nullable final DeliveryCode code) {
            this.deliveryCode = Optional.ofNullable(code);
            return this;
        }

        public Builder setRouteVersion(final @Nullable OptimizedRouteVersion optimizedRouteVersion) {
            this.optimizedRouteVersion = Optional.ofNullable(optimizedRouteVersion);
            return this;
        }

        public DeliveryReattempt build() {
            return Tracker.supplyTracked("DeliveryReattempt.build()", () -> {
                if (this.notes.isPresent()) {
                    Preconditions.checkArgument(this.notes.get().length() <= 1000, "notes cannot contain more than 1000 characters");
                }
                // Quantity is always Optional.empty() because the builder offers no way to set it,
                // so getQuantity on a built reattempt returns null.
                return new DeliveryReattempt(this.notes, this.deliveryCode, this.operatingHours, this.optimizedRouteVersion, Optional.empty());
            });
        }
    }
}
