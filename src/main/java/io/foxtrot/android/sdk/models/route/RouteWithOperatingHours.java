/*
 * Pairs a delivery attempt record with optional operating hours so it can be passed where an
 * AttemptWithOperatingHours is expected. Apart from getOperatingHours, every getter forwards to
 * the wrapped attempt unchanged. Instances come only from the two of() factories, and equality and
 * hashing cover both the attempt and the operating hours.
 */
package io.foxtrot.android.sdk.models.route;

import io.foxtrot.common.core.models.Location;
import io.foxtrot.common.core.models.route.AttemptWithOperatingHours;
import io.foxtrot.common.core.models.route.DeliveryAttemptRecord;
import io.foxtrot.common.core.models.route.DeliveryCode;
import io.foxtrot.common.core.models.route.DeliveryStatus;
import io.foxtrot.common.core.models.route.OperatingHours;
import io.foxtrot.common.core.models.route.version.OptimizedRouteVersion;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.google.guava.base.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joda.time.DateTime;

public final class RouteWithOperatingHours implements AttemptWithOperatingHours {
    private final DeliveryAttemptRecord attempt;
    private final Optional<OperatingHours> operatingHours;

    /**
     * Private, so instances are made only through the of() factories.
     */
    private RouteWithOperatingHours(final DeliveryAttemptRecord attempt,
                            final Optional<OperatingHours> operatingHours) {
        this.attempt = attempt;
        this.operatingHours = operatingHours;
    }

    public static RouteWithOperatingHours of(final DeliveryAttemptRecord attempt,
                                         final Optional<OperatingHours> operatingHours) {
        return new RouteWithOperatingHours(attempt, operatingHours);
    }

    public static RouteWithOperatingHours of(final DeliveryAttemptRecord attempt) {
        // With no operating hours given, the field holds Optional.empty(), so two wrappers of
        // equal attempts made this way are equal.
        return of(attempt, Optional.empty());
    }

    @Nonnull
    @Override
    public Optional<OperatingHours> getOperatingHours() {
        return this.operatingHours;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        // The class is final, so this instanceof check cannot meet a subclass and equals stays
        // symmetric.
        if (!(o instanceof RouteWithOperatingHours)) {
            return false;
        }

        final RouteWithOperatingHours other = (RouteWithOperatingHours) o;
        // Objects.equal tolerates null on either side, and both fields must match for equality.
        return Objects.equal(this.attempt, other.attempt) && Objects.equal(this.operatingHours, other.operatingHours);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields equals compares, keeping equal instances at equal hash codes.
        return Objects.hashCode(this.attempt, this.operatingHours);
    }

    @Nullable
    @Override
    public Long getFoxId() {
        // From here each getter returns the attempt's value directly, so its nullability and
        // content follow the wrapped record.
        return attempt.getFoxId();
    }

    @Nonnull
    @Override
    public Boolean isValid() {
        return attempt.isValid();
    }

    @Nonnull
    @Override
    public Integer routeVersion() {
        return attempt.routeVersion();
    }

    @Nonnull
    @Override
    public Optional<Location> getLocation() {
        return attempt.getLocation();
    }

    @Nonnull
    @Override
    public String getId() {
        return attempt.getId();
    }

    @Nonnull
    @Override
    public DeliveryStatus getStatus() {
        return attempt.getStatus();
    }

    @Nonnull
    @Override
    public DateTime getTimestamp() {
        return attempt.getTimestamp();
    }

    @Nullable
    @Override
    public String getNotes() {
        return attempt.getNotes();
    }

    @Nullable
    @Override
    public DeliveryCode getDeliveryCode() {
        return attempt.getDeliveryCode();
    }

    @Nullable
    @Override
    public OptimizedRouteVersion getVisibleRouteVersion() {
        return attempt.getVisibleRouteVersion();
    }

    @Nullable
    @Override
    public Double getQuantity() {
        return attempt.getQuantity();
    }
}
