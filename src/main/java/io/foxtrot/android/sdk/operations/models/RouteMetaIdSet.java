/*
 * Immutable set of route meta IDs, produced through a Builder whose setter takes an immutable copy
 * of the given set, so the instance never shares the caller's collection. Equality and hashing
 * compare the set contents, independent of iteration order.
 */
package io.foxtrot.android.sdk.operations.models;

import io.foxtrot.deps.google.guava.base.Objects;
import io.foxtrot.deps.google.guava.base.Preconditions;
import io.foxtrot.deps.google.guava.collect.ImmutableSet;

import java.util.Set;

import javax.annotation.Nonnull;

@Deprecated
public final class RouteMetaIdSet {
    private final Set<Long> routeMetaIds;

    private RouteMetaIdSet(@Nonnull Set<Long> routeMetaIds) {
        this.routeMetaIds = routeMetaIds;
    }

    public Set<Long> getRouteMetaIds() {
        return routeMetaIds;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RouteMetaIdSet)) {
            return false;
        }
        RouteMetaIdSet that = (RouteMetaIdSet) o;
        return Objects.equal(routeMetaIds, that.routeMetaIds);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(routeMetaIds);
    }

    public static class Builder {
        private Set<Long> routeMetaIds;

        private Builder() {}

        /**
         * ImmutableSet.copyOf throws on a null set or a null element, so such input fails here
         * rather than in build.
         */
        public Builder setRouteMetaIds(@Nonnull Set<Long> routeMetaIds) {
            this.routeMetaIds = ImmutableSet.copyOf(routeMetaIds);
            return this;
        }

        public RouteMetaIdSet build() {
            // Catches the case where the setter was never called.
            Preconditions.checkNotNull(routeMetaIds, "routeMetaIds cannot be null");
            return new RouteMetaIdSet(routeMetaIds);
        }
    }
}
