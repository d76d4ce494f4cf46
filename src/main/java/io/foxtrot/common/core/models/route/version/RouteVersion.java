/*
 * Every factory returns a new OptimizedRouteVersion, so two calls with 5 give equal but distinct
 * objects; compare them with equals.
 */
package io.foxtrot.common.core.models.route.version;

import javax.annotation.Nonnull;

/**
 * A route's version number. Instances are OptimizedRouteVersion values made here; the version is
 * written to the server as the bare integer from getValue.
 */
public interface RouteVersion {

    int getValue();

    @Nonnull
    static OptimizedRouteVersion of(@Nonnull final Integer value) {
        return new OptimizedRouteVersion(value);
    }

    @Nonnull
    static OptimizedRouteVersion of(@Nonnull final RouteVersion version) {
        return new OptimizedRouteVersion(version.getValue());
    }

    @Nonnull
    static OptimizedRouteVersion forVersion(final int value) {
        return new OptimizedRouteVersion(value);
    }
}
