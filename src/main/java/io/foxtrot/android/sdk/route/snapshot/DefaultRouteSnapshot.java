/*
 * Immutable record of one route snapshot: the route's pending operation ids, the location id range
 * at snapshot time, the auth token, a foxId, and whether an upload has been queued. Instances come
 * from two places. The nested builder rejects any null field. copyOf takes another
 * ExtendedRouteSnapshot's values without checking them. RouteSnapshotRepositoryImpl builds one per
 * createSnapshot call. It later reads flushNotifyQueued, the operation ids and the location range
 * to decide when to queue the snapshot for upload.
 */
package io.foxtrot.android.sdk.route.snapshot;

import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.google.guava.base.Preconditions;

import java.util.Objects;
import java.util.Set;

import org.joda.time.DateTime;

public class DefaultRouteSnapshot implements ExtendedRouteSnapshot {
    private final String id;
    private final String routeId;
    private final DateTime snapshotTime;
    /**
     * Stored exactly as passed in, with no copy made here, so it is the same set that is later
     * compared against the pending operation ids.
     */
    private final Set<String> routeOperationsIds;
    /**
     * Lower bound of the recorded location id range; when either bound is empty, the repository
     * treats the range as having nothing left in it.
     */
    private final Optional<Long> minLocationId;
    private final Optional<Long> maxLocationId;
    private final String authToken;
    /**
     * Boxed value. build() rejects null but copyOf does not, and the repository unboxes it with
     * the ! operator.
     */
    private final Boolean flushNotifyQueued;
    private final Optional<Long> foxId;

    /**
     * Private, so only the builder and copyOf create instances; of the two, only the builder
     * checks for null.
     */
    private DefaultRouteSnapshot(String id, String routeId, DateTime snapshotTime, Set<String> routeOperationsIds, Optional<Long> minLocationId, Optional<Long> maxLocationId, String authToken, Boolean flushNotifyQueued, Optional<Long> foxId) {
        this.id = id;
        this.routeId = routeId;
        this.snapshotTime = snapshotTime;
        this.routeOperationsIds = routeOperationsIds;
        this.minLocationId = minLocationId;
        this.maxLocationId = maxLocationId;
        this.authToken = authToken;
        this.flushNotifyQueued = flushNotifyQueued;
        this.foxId = foxId;
    }

    public static DefaultRouteSnapshotBuilder newBuilder() {
        return new DefaultRouteSnapshotBuilder();
    }

    /**
     * Copies field by field through the getters and skips the builder's null checks, so a null
     * returned by original ends up in the new instance. The result is a DefaultRouteSnapshot even
     * when original is another implementation.
     */
    public static DefaultRouteSnapshot copyOf(ExtendedRouteSnapshot original) {
        return new DefaultRouteSnapshot(original.getId(), original.getRouteId(), original.getSnapshotTime(), original.getRouteOperationsIds(), original.getMinLocationId(), original.getMaxLocationId(), original
                .getAuthToken(), original.isFlushNotifyQueued(), original.getFoxId());
    }

    @Override
    public DateTime getSnapshotTime() {
        return snapshotTime;
    }

    @Override
    public Set<String> getRouteOperationsIds() {
        return routeOperationsIds;
    }

    @Override
    public Optional<Long> getMinLocationId() {
        return minLocationId;
    }

    @Override
    public Optional<Long> getMaxLocationId() {
        return maxLocationId;
    }

    @Override
    public String getAuthToken() {
        return authToken;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getRouteId() {
        return routeId;
    }

    @Override
    public Boolean isFlushNotifyQueued() {
        return flushNotifyQueued;
    }

    @Override
    public Optional<Long> getFoxId() {
        return foxId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass() comparison means a SimpleRouteSnapshot with the same id and routeId is
        // never equal to this one.
        if (o == null || getClass() != o.getClass()) return false;
        DefaultRouteSnapshot that = (DefaultRouteSnapshot) o;
        // Compares eight fields and leaves out foxId, so snapshots that differ only in foxId are
        // equal; hashCode below uses the same eight fields.
        return Objects.equals(id, that.id) && Objects.equals(routeId, that.routeId) && Objects.equals(snapshotTime, that.snapshotTime)
                && Objects.equals(routeOperationsIds, that.routeOperationsIds) && Objects.equals(minLocationId,
                that.minLocationId) && Objects.equals(maxLocationId, that.maxLocationId) && Objects.equals(authToken,
                that.authToken) && Objects.equals(flushNotifyQueued, that.flushNotifyQueued);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, routeId, snapshotTime, routeOperationsIds, minLocationId, maxLocationId, authToken, flushNotifyQueued);
    }

    /**
     * Setters return this for chaining, and nothing is checked until build(). build() reads the
     * current values on each call, so one builder can produce several snapshots.
     */
    public static class DefaultRouteSnapshotBuilder {
        private String id;
        private String routeId;
        private DateTime snapshotTime;
        private Set<String> routeOperationsIds;
        /**
         * The three Optional fields start empty, so a caller only has to set the other six before
         * build(). Explicitly setting one of them to null makes build() fail.
         */
        private Optional<Long> minLocationId = Optional.empty();
        private Optional<Long> maxLocationId = Optional.empty();
        private String authToken;
        private Boolean flushNotifyQueued;
        private Optional<Long> foxId = Optional.empty();

        public DefaultRouteSnapshotBuilder setId(String id) {
            this.id = id;
            return this;
        }

        public DefaultRouteSnapshotBuilder setRouteId(String routeId) {
            this.routeId = routeId;
            return this;
        }

        public DefaultRouteSnapshotBuilder setSnapshotTime(DateTime snapTime) {
            this.snapshotTime = snapTime;
            return this;
        }

        public DefaultRouteSnapshotBuilder setRouteOperationsIds(Set<String> operationIds) {
            this.routeOperationsIds = operationIds;
            return this;
        }

        public DefaultRouteSnapshotBuilder setMinLocationId(Optional<Long> minLocationId) {
            this.minLocationId = minLocationId;
            return this;
        }

        public DefaultRouteSnapshotBuilder setMaxLocationId(Optional<Long> maxLocationId) {
            this.maxLocationId = maxLocationId;
            return this;
        }

        public DefaultRouteSnapshotBuilder setAuthToken(String authToken) {
            this.authToken = authToken;
            return this;
        }

        public DefaultRouteSnapshotBuilder setFlushNotifyQueued(Boolean flushNotifyQueued) {
            this.flushNotifyQueued = flushNotifyQueued;
            return this;
        }

        public DefaultRouteSnapshotBuilder setFoxId(Optional<Long> foxId) {
            this.foxId = foxId;
            return this;
        }

        /**
         * Checks run in the order listed, and the first null throws NullPointerException with its
         * message. For example, a missing authToken fails with "authToken cannot be null" only
         * after id through maxLocationId have passed.
         */
        public DefaultRouteSnapshot build() {
            Preconditions.checkNotNull(id, "id cannot be null");
            Preconditions.checkNotNull(routeId, "routeId cannot be null");
            Preconditions.checkNotNull(snapshotTime, "snapTime cannot be null");
            Preconditions.checkNotNull(routeOperationsIds, "operationIds cannot be null");
            Preconditions.checkNotNull(minLocationId, "minLocationId cannot be null");
            Preconditions.checkNotNull(maxLocationId, "maxLocationId cannot be null");
            Preconditions.checkNotNull(authToken, "authToken cannot be null");
            Preconditions.checkNotNull(flushNotifyQueued, "flushNotifyQueued cannot be null");
            Preconditions.checkNotNull(foxId, "foxId cannot be null");
            return new DefaultRouteSnapshot(id, routeId, snapshotTime, routeOperationsIds, minLocationId, maxLocationId, authToken, flushNotifyQueued, foxId);
        }
    }
}
