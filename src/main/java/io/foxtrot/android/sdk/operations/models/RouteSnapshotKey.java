/*
 * Identifies one route snapshot by snapshot id, route id, snapshot time in milliseconds and an
 * optional fox id. Instances come either from an ExtendedRouteSnapshot, which supplies those four
 * values, or from explicit values through create, which requires the two ids. Equality requires
 * all four values to match and the class to be exactly RouteSnapshotKey. The hash covers the same
 * four values.
 */
package io.foxtrot.android.sdk.operations.models;

import io.foxtrot.android.sdk.route.snapshot.ExtendedRouteSnapshot;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.google.guava.base.Preconditions;

import java.util.Objects;

public final class RouteSnapshotKey {
    private final String snapshotId;
    private final String routeId;
    private final long snapTimeMillis;
    /**
     * Nullable: it is stored as null when absent and exposed wrapped in an Optional by getFoxId.
     */
    private final Long foxId;

    private RouteSnapshotKey(String snapshotId, String routeId, long snapTimeMillis, Long foxId) {
        this.snapshotId = snapshotId;
        this.routeId = routeId;
        this.snapTimeMillis = snapTimeMillis;
        this.foxId = foxId;
    }

    /**
     * Only the millisecond value of the snapshot time is kept, and an empty fox id becomes null.
     */
    public static RouteSnapshotKey fromSnapshot(ExtendedRouteSnapshot snapshot) {
        Preconditions.checkNotNull(snapshot, "snapshot cannot be null");
        return new RouteSnapshotKey(snapshot.getId(), snapshot.getRouteId(),
                snapshot.getSnapshotTime().getMillis(), snapshot.getFoxId().orElse(null));
    }

    public static RouteSnapshotKey create(String snapshotId, String routeId, long snapTimeMillis,
                                          Long foxId) {
        Preconditions.checkNotNull(snapshotId, "snapshotId cannot be null");
        Preconditions.checkNotNull(routeId, "routeId cannot be null");
        Preconditions.checkNotNull(snapTimeMillis, "snapTimeMillis cannot be null");
        return new RouteSnapshotKey(snapshotId, routeId, snapTimeMillis, foxId);
    }

    public String getSnapshotId() {
        return snapshotId;
    }

    public String getRouteId() {
        return routeId;
    }

    public long getSnapTimeMillis() {
        return snapTimeMillis;
    }

    /**
     * Builds a new Optional on each call; it is empty when no fox id was given.
     */
    public Optional<Long> getFoxId() {
        return Optional.ofNullable(foxId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RouteSnapshotKey that = (RouteSnapshotKey) o;
        return snapTimeMillis == that.snapTimeMillis &&
                Objects.equals(snapshotId, that.snapshotId) &&
                Objects.equals(routeId, that.routeId) &&
                Objects.equals(foxId, that.foxId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(snapshotId, routeId, snapTimeMillis, foxId);
    }
}
