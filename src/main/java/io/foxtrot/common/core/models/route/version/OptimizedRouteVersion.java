/*
 * Wraps a single int as a final, value-compared version. The package-private constructor leaves
 * RouteVersion's static factories as the way to create one from other packages.
 */
package io.foxtrot.common.core.models.route.version;

import io.foxtrot.deps.google.guava.base.MoreObjects;

/**
 * The version of an optimized route, as shown with the route and its attempts. Made through
 * RouteVersion.of or RouteVersion.forVersion.
 */
public final class OptimizedRouteVersion implements RouteVersion {

    private final int value;

    OptimizedRouteVersion(final int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return this.value;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof OptimizedRouteVersion)) {
            return false;
        }
        // Equal only to another OptimizedRouteVersion with the same int. Integer.hashCode returns
        // the value itself, so version 7 hashes to 7.
        return this.value == ((OptimizedRouteVersion) o).value;
    }

    @Override
    public int hashCode() {
        return Integer.hashCode(this.value);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("value", this.value)
                .toString();
    }
}
