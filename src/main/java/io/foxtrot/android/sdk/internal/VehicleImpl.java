/*
 * Stores a vehicle as an immutable pair of a nullable foxId and a plate number, created through
 * VehicleBuilder. Vehicles compare by both values. OptimizedRouteImpl keeps one inside an Optional
 * and exposes it as IdentifiedVehicle.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.common.core.models.route.IdentifiedVehicle;
import io.foxtrot.deps.google.guava.base.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class VehicleImpl implements IdentifiedVehicle {

    private final Long foxId;
    private final String plateNumber;

    private VehicleImpl(@Nullable Long foxId, @Nonnull String plateNumber) {
        this.foxId = foxId;
        this.plateNumber = plateNumber;
    }

    public static VehicleBuilder builder() {
        return new VehicleBuilder();
    }

    @Nullable
    @Override
    public Long getFoxId() {
        return this.foxId;
    }

    @Override
    @Nonnull
    public String getPlateNumber() {
        return this.plateNumber;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VehicleImpl)) {
            return false;
        }
        VehicleImpl that = (VehicleImpl) obj;
        // Two vehicles without a foxId are equal when their plates match, because Objects.equal
        // treats two nulls as equal.
        return Objects.equal(this.foxId, that.foxId) && Objects.equal(this.plateNumber, that.plateNumber);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(foxId, plateNumber);
    }

    public static class VehicleBuilder {

        private Long foxId;
        private String plateNumber;

        private VehicleBuilder() {
        }

        public VehicleBuilder setFoxId(@Nullable Long foxId) {
            this.foxId = foxId;
            return this;
        }

        public VehicleBuilder setPlateNumber(@Nonnull String plateNumber) {
            this.plateNumber = plateNumber;
            return this;
        }

        /**
         * Builds from whatever has been set, without checks, so either field stays null if its
         * setter was never called.
         */
        public VehicleImpl build() {
            return new VehicleImpl(foxId, plateNumber);
        }
    }
}
