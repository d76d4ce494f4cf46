/*
 * Immutable wrapper around one TimestampedKey queue group, created through a Builder that refuses
 * a missing key. Equality and hashing follow the key's own equals and hashCode, so two holders
 * match exactly when their keys do.
 */
package io.foxtrot.android.sdk.operations.models;

import io.foxtrot.common.core.models.TimestampedKey;
import io.foxtrot.deps.google.guava.base.Objects;
import io.foxtrot.deps.google.guava.base.Preconditions;

public final class QueueGroupHolder {
    private final TimestampedKey queueGroup;

    private QueueGroupHolder(TimestampedKey queueGroup) {
        this.queueGroup = queueGroup;
    }

    public static Builder builder() {
        return new Builder();
    }

    public TimestampedKey getQueueGroup() {
        return queueGroup;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof QueueGroupHolder)) {
            return false;
        }
        QueueGroupHolder that = (QueueGroupHolder) o;
        return Objects.equal(queueGroup, that.queueGroup);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(queueGroup);
    }

    public static class Builder {
        private TimestampedKey queueGroup;

        private Builder() {}

        public Builder setQueueGroup(TimestampedKey queueGroup) {
            this.queueGroup = queueGroup;
            return this;
        }

        /**
         * Throws NullPointerException with this message if setQueueGroup was never called or
         * received null. The key is stored as given, without a copy.
         */
        public QueueGroupHolder build() {
            Preconditions.checkNotNull(queueGroup, "queueGroup cannot be null");
            return new QueueGroupHolder(queueGroup);
        }
    }
}
