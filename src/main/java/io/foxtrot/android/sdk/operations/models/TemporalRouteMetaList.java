/*
 * Holds a list of TemporalRouteMeta values, built through a Builder that defaults to an empty
 * list. The list reference is stored as given, not copied. Changes made to that list afterwards
 * show up through this object and its equality and hash.
 */
package io.foxtrot.android.sdk.operations.models;

import io.foxtrot.android.sdk.models.route.TemporalRouteMeta;
import io.foxtrot.deps.google.guava.base.MoreObjects;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class TemporalRouteMetaList {
    private final List<TemporalRouteMeta> temporalRouteMetas;

    private TemporalRouteMetaList(List<TemporalRouteMeta> temporalRouteMetas) {
        this.temporalRouteMetas = temporalRouteMetas;
    }

    public static TemporalRouteMetaList.Builder builder() {
        return new Builder();
    }

    public List<TemporalRouteMeta> getTemporalRouteMetas() {
        return temporalRouteMetas;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o != null && getClass() == o.getClass()) {
            TemporalRouteMetaList that = (TemporalRouteMetaList) o;
            return Objects.equals(temporalRouteMetas, that.temporalRouteMetas);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(temporalRouteMetas);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("temporalRouteMetas", temporalRouteMetas).toString();
    }

    public static class Builder {
        /**
         * Starts as the shared unmodifiable empty list, so build without a setter yields an empty
         * list. Setting null stores null, and getTemporalRouteMetas then returns null.
         */
        private List<TemporalRouteMeta> temporalRouteMetas = Collections.emptyList();

        public Builder setTemporalRouteMetas(List<TemporalRouteMeta> snapshots) {
            this.temporalRouteMetas = snapshots;
            return this;
        }

        public TemporalRouteMetaList build() {
            return new TemporalRouteMetaList(temporalRouteMetas);
        }
    }
}
