/*
 * Immutable value pairing a queue group name with a set of delivery keys. It is created only
 * through its Builder, which rejects a missing name or set before construction. The constructor
 * keeps an immutable copy of the set, so later changes to the caller's set do not affect the
 * instance. Equality and hashing compare both the name and the set contents.
 */
package io.foxtrot.android.sdk.operations.models;

import io.foxtrot.common.core.models.TimestampedKey;
import io.foxtrot.deps.google.guava.base.Objects;
import io.foxtrot.deps.google.guava.base.Preconditions;
import io.foxtrot.deps.google.guava.collect.ImmutableSet;

import java.util.Set;

public final class DeliveryQueueGroup {
    private final String queueGroup;
    private final Set<TimestampedKey> deliveryIds;

    private DeliveryQueueGroup(String queueGroup, Set<TimestampedKey> deliveryIds) {
        this.queueGroup = queueGroup;
        // Guava's copyOf throws on any null element, so a set containing null fails here even
        // after build's checks pass.
        this.deliveryIds = ImmutableSet.copyOf(deliveryIds);
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getQueueGroup() {
        return queueGroup;
    }

    public Set<TimestampedKey> getDeliveryIds() {
        return deliveryIds;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DeliveryQueueGroup)) {
            return false;
        }
        DeliveryQueueGroup that = (DeliveryQueueGroup) o;
        return Objects.equal(queueGroup, that.queueGroup) && Objects.equal(deliveryIds, that.deliveryIds);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(queueGroup, deliveryIds);
    }

    public static class Builder {
        private String queueGroup;
        private Set<TimestampedKey> deliveryIds;

        private Builder() {}

        public Builder setQueueGroup(String queueGroup) {
            this.queueGroup = queueGroup;
            return this;
        }

        public Builder setDeliveryIds(Set<TimestampedKey> deliveryIds) {
            this.deliveryIds = deliveryIds;
            return this;
        }

        /**
         * Both fields must be set. The order of the two checks only decides which message is
         * reported when both are missing.
         */
        public DeliveryQueueGroup build() {
            Preconditions.checkNotNull(deliveryIds, "deliveryIds cannot be null");
            Preconditions.checkNotNull(queueGroup, "queueGroup cannot be null");
            return new DeliveryQueueGroup(queueGroup, deliveryIds);
        }
    }
}
