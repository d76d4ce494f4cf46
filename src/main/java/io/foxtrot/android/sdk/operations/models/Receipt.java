/*
 * Holds a route key and a multimap of delivery attempt records as a final value, built only
 * through the Builder, which stores an immutable copy of the attempts. equals and hashCode cover
 * both fields, so equal payloads can be found in sets or compared directly.
 */
package io.foxtrot.android.sdk.operations.models;

import io.foxtrot.common.core.models.TimestampedKey;
import io.foxtrot.common.core.models.route.DeliveryAttemptRecord;
import io.foxtrot.deps.google.guava.base.Objects;
import io.foxtrot.deps.google.guava.base.Preconditions;
import io.foxtrot.deps.google.guava.collect.ImmutableMultimap;
import io.foxtrot.deps.google.guava.collect.Multimap;

/**
 * Payload of an ADD_DELIVERY_ATTEMPTS operation: the route's key and the attempts to send, keyed
 * by delivery. DeliveryAttemptsAdapter writes it as {"route_id", "attempts"}.
 */
public final class Receipt {
    private final String routeId;
    private final Multimap<TimestampedKey, DeliveryAttemptRecord> attempts;

    private Receipt(String routeId, Multimap<TimestampedKey, DeliveryAttemptRecord> attempts) {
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
    public Multimap<TimestampedKey, DeliveryAttemptRecord> getAttempts() {
        return attempts;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Receipt)) {
            return false;
        }
        Receipt that = (Receipt) o;
        return Objects.equal(routeId, that.routeId) && Objects.equal(attempts, that.attempts);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(routeId, attempts);
    }

    public static class Builder {
        private String routeId;
        private Multimap<TimestampedKey, DeliveryAttemptRecord> attempts;

        private Builder() {}

        public Builder setRouteId(String routeId) {
            this.routeId = routeId;
            return this;
        }

        /**
         * ImmutableMultimap.copyOf rejects a null multimap, key or value with NullPointerException
         * at this call, and keeps later edits to the caller's multimap out of the payload. The
         * wildcard admits multimaps of DeliveryAttemptRecord subtypes.
         */
        public Builder setAttempts(Multimap<TimestampedKey, ? extends DeliveryAttemptRecord> attempts) {
            this.attempts = ImmutableMultimap.copyOf(attempts);
            return this;
        }

        /**
         * Fails only for a route key or attempts that were never set; an empty attempts multimap
         * builds a payload with nothing to send.
         */
        public Receipt build() {
            Preconditions.checkNotNull(routeId, "routeId cannot be null");
            Preconditions.checkNotNull(attempts, "attempts cannot be null");
            return new Receipt(routeId, attempts);
        }
    }
}
