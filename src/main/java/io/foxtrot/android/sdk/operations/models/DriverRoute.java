/*
 * Immutable pair of a driver and the details of a route, created through a Builder that requires
 * both parts. Two instances are equal only when both the driver and the route are equal by their
 * own equals. The hash combines the same two fields, so it stays consistent with equality.
 */
package io.foxtrot.android.sdk.operations.models;

import io.foxtrot.common.core.models.Driver;
import io.foxtrot.common.core.models.route.RouteDetails;
import io.foxtrot.deps.google.guava.base.Objects;
import io.foxtrot.deps.google.guava.base.Preconditions;

public final class DriverRoute {
    private final Driver driver;
    private final RouteDetails route;

    private DriverRoute(Driver driver, RouteDetails route) {
        this.driver = driver;
        this.route = route;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Driver getDriver() {
        return driver;
    }

    public RouteDetails getRoute() {
        return route;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DriverRoute)) {
            return false;
        }
        DriverRoute that = (DriverRoute) o;
        return Objects.equal(driver, that.driver) && Objects.equal(route, that.route);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(driver, route);
    }

    /**
     * Mutable, with fields starting as null, so build fails unless both setters received non-null
     * values.
     */
    public static class Builder {
        private Driver driver;
        private RouteDetails route;

        private Builder() {}

        public Builder setDriver(Driver driver) {
            this.driver = driver;
            return this;
        }

        public Builder setRoute(RouteDetails route) {
            this.route = route;
            return this;
        }

        /**
         * The driver is checked first, so when both are missing the message names the driver.
         */
        public DriverRoute build() {
            Preconditions.checkNotNull(driver, "driver cannot be null");
            Preconditions.checkNotNull(route, "route cannot be null");
            return new DriverRoute(driver, route);
        }
    }
}
