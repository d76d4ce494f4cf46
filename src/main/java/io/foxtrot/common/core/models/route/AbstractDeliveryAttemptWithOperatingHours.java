/*
 * Extends the shared attempt fields with optional operating hours and a time window derived from
 * them. The constructor copies the start and end of the operating hours into a new TimeWindow
 * once, so both getters describe the same interval. As a result, equals and hashCode only need the
 * stored operating hours on top of the parent's fields.
 */
package io.foxtrot.common.core.models.route;

import io.foxtrot.common.core.models.route.version.OptimizedRouteVersion;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.google.guava.base.MoreObjects;
import io.foxtrot.deps.google.guava.base.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class AbstractDeliveryAttemptWithOperatingHours extends AbstractDeliveryAttempt {

    @Nonnull
    private final Optional<OperatingHours> operatingHours;
    /**
     * Never set on its own: it is empty exactly when operatingHours is empty.
     */
    private final Optional<TimeWindow> timeWindow;

    AbstractDeliveryAttemptWithOperatingHours(
            @Nonnull final DeliveryStatus status,
            @Nonnull final Optional<String> notes,
            @Nonnull final Optional<DeliveryCode> deliveryCode,
            @Nonnull final Optional<OperatingHours> operatingHours,
            final Optional<OptimizedRouteVersion> optimizedRouteVersion,
            final Optional<Double> quantity) {
        super(status, notes, deliveryCode, optimizedRouteVersion, quantity);

        this.operatingHours = operatingHours;
        // Built eagerly at construction. For example, hours with start S and end E yield a
        // TimeWindow whose start is S and whose end is E.
        this.timeWindow = operatingHours.map(hours -> {
            return TimeWindow.builder()
                    .setStart(hours.getStart())
                    .setEnd(hours.getEnd())
                    .build();
        });
    }

    @Deprecated
    @Nullable
    public OperatingHours getOperatingHours() {
        return this.operatingHours.orElse(null);
    }

    @Nullable
    public TimeWindow getTimeWindow() {
        return this.timeWindow.orElse(null);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // The instanceof test lets any subclass through, but super.equals then compares runtime
        // classes. So a DeliveryReattempt never equals a DeliveryVisitLater, even when every field
        // matches.
        if (!(o instanceof AbstractDeliveryAttemptWithOperatingHours)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        AbstractDeliveryAttemptWithOperatingHours that = (AbstractDeliveryAttemptWithOperatingHours) o;
        // timeWindow is left out because it is derived entirely from operatingHours.
        return Objects.equal(this.operatingHours, that.operatingHours);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode(), this.operatingHours);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .addValue(super.toString())
                .add("operatingHours", this.operatingHours)
                .toString();
    }
}
