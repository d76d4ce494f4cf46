/*
 * Pairs a route key with a multimap of attempts as a final value. The Builder copies the attempts
 * into an ImmutableMultimap, and build() refuses a missing route key or attempt set. Equality and
 * hashing use both fields, so two payloads for the same route with equal attempt multimaps count
 * as one.
 */
package io.foxtrot.android.sdk.operations.models;

import io.foxtrot.common.core.models.TimestampedKey;
import io.foxtrot.common.core.models.route.AttemptWithOperatingHours;
import io.foxtrot.deps.google.guava.base.Objects;
import io.foxtrot.deps.google.guava.base.Preconditions;
import io.foxtrot.deps.google.guava.collect.ImmutableMultimap;
import io.foxtrot.deps.google.guava.collect.Multimap;

/**
 * Payload of the AUTHORIZE_DELIVERY_REATTEMPTS and MARK_DELIVERY_TO_VISIT_LATER operations: the
 * route's key and the attempts with their operating hours, keyed by delivery. RouteAttemptsAdapter
 * writes it as {"route_id", "attempts"}.
 */
public final class Envelope {
    private final String routeId;
    private final Multimap<TimestampedKey, AttemptWithOperatingHours> attempts;

    private Envelope(String routeId, Multimap<TimestampedKey, AttemptWithOperatingHours> attempts) {
        this.routeId = routeId;
        this.attempts = attempts;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getRouteId() {
        return routeId;
    }

    /**
     * Keyed by delivery; a delivery with several attempts has several entries.
     */
    public Multimap<TimestampedKey, AttemptWithOperatingHours> getAttempts() {
        return attempts;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Envelope)) {
            return false;
        }
        Envelope that = (Envelope) o;
        return Objects.equal(routeId, that.routeId) && Objects.equal(attempts, that.attempts);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(routeId, attempts);
    }

    public static class Builder {
        private String routeId;
        private Multimap<TimestampedKey, AttemptWithOperatingHours> attempts;

        private Builder() {}

        public Builder setRouteId(String routeId) {
            this.routeId = routeId;
            return this;
        }

        /**
         * ImmutableMultimap.copyOf throws NullPointerException right here for a null multimap or a
         * null key or value. The wildcard lets a multimap of a subtype of
         * AttemptWithOperatingHours be passed, and later changes to the caller's multimap do not
         * reach the payload.
         */
        public Builder setAttempts(Multimap<TimestampedKey, ? extends AttemptWithOperatingHours> attempts) {
            this.attempts = ImmutableMultimap.copyOf(attempts);
            return this;
        }

        /**
         * The attempts check fails only when setAttempts was never called, because a null argument
         * already threw in the setter; an empty multimap passes.
         */
        public Envelope build() {
            Preconditions.checkNotNull(routeId, "routeId cannot be null");
            Preconditions.checkNotNull(attempts, "attempts cannot be null");
            return new Envelope(routeId, attempts);
        }
    }
}
