/*
 * Holds the fields shared by every kind of delivery attempt: a status plus an optional notes text,
 * delivery code, route version and quantity, each kept wrapped in Optional. Subclasses supply
 * values through the package-private constructor, and the getters unwrap them. equals, hashCode
 * and toString all work on the same five fields, so subclasses can build on them by calling super.
 */
package io.foxtrot.common.core.models.route;

import io.foxtrot.common.core.models.route.version.OptimizedRouteVersion;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.google.guava.base.MoreObjects;
import io.foxtrot.deps.google.guava.base.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Only classes in this package can extend it, because the constructor is package-private.
 */
public abstract class AbstractDeliveryAttempt {

    @Nonnull
    private final DeliveryStatus status;
    @Nonnull
    private final Optional<String> notes;
    @Nonnull
    private final Optional<DeliveryCode> deliveryCode;
    /**
     * These two fields carry no nullability annotation, but the getters call orElse on them, so
     * the builders in this package pass Optional.empty() when nothing is set.
     */
    private final Optional<OptimizedRouteVersion> optimizedRouteVersion;
    private final Optional<Double> quantity;

    /**
     * Stores the Optionals as given, with no checks. Validation such as the notes length limit
     * happens in the subclass builders before this runs.
     */
    AbstractDeliveryAttempt(
            @Nonnull final DeliveryStatus status,
            @Nonnull final Optional<String> notes,
            @Nonnull final Optional<DeliveryCode> deliveryCode,
            final Optional<OptimizedRouteVersion> optimizedRouteVersion,
            final Optional<Double> quantity) {
        this.status = status;
        this.notes = notes;
        this.deliveryCode = deliveryCode;
        this.optimizedRouteVersion = optimizedRouteVersion;
        this.quantity = quantity;
    }

    @Nonnull
    public DeliveryStatus getStatus() {
        return this.status;
    }

    @Nullable
    public String getNotes() {
        // An empty Optional comes back as null, so callers never see the wrapper. The other
        // optional getters follow the same rule.
        return this.notes.orElse(null);
    }

    @Nullable
    public DeliveryCode getDeliveryCode() {
        return this.deliveryCode.orElse(null);
    }

    @Nullable
    public OptimizedRouteVersion getOptimizedRouteVersion() {
        return this.optimizedRouteVersion.orElse(null);
    }

    @Nullable
    public Double getQuantity() {
        return this.quantity.orElse(null);
    }

    @Override
    public int hashCode() {
        // Hashes the Optional wrappers rather than the unwrapped values, which matches the fields
        // that equals compares.
        return Objects.hashCode(this.status, this.notes, this.deliveryCode, this.optimizedRouteVersion, this.quantity);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AbstractDeliveryAttempt that = (AbstractDeliveryAttempt) o;
        // Status is an enum, so an identity check is enough. The type check compares runtime
        // classes, so instances of different subclasses are never equal.
        return this.status == that.status &&
                Objects.equal(this.notes, that.notes) &&
                Objects.equal(this.deliveryCode, that.deliveryCode) &&
                Objects.equal(this.optimizedRouteVersion, that.optimizedRouteVersion) &&
                Objects.equal(this.quantity, that.quantity);
    }

    @Override
    public String toString() {
        // Lists the fields in constructor order. Subclasses nest this string inside their own
        // toString output.
        return MoreObjects.toStringHelper(this)
                .add("status", this.status)
                .add("notes", this.notes)
                .add("deliveryCode", this.deliveryCode)
                .add("optimizedRouteVersion", this.optimizedRouteVersion)
                .add("quantity", this.quantity)
                .toString();
    }
}
