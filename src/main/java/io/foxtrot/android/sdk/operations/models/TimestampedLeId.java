/*
 * Immutable pairing of a TimestampedKey with an instant in epoch milliseconds, created through a
 * Builder that requires both. The builder converts a DateTime to milliseconds on entry, so only
 * the instant is kept. Equality compares both fields, while the hash uses the key alone. Equal
 * objects therefore still hash equally, and instances with the same key but different times share
 * a hash value.
 */
package io.foxtrot.android.sdk.operations.models;

import io.foxtrot.common.core.models.TimestampedKey;
import io.foxtrot.deps.google.guava.base.Objects;
import io.foxtrot.deps.google.guava.base.Preconditions;

import org.joda.time.DateTime;

/**
 * Encapsulates an LeId and a timestamp.
 */
public final class TimestampedLeId {
    private final TimestampedKey leId;
    private final Long timestamp;

    private TimestampedLeId(TimestampedKey leId, Long timestamp) {
        this.leId = leId;
        this.timestamp = timestamp;
    }

    public static Builder builder() {
        return new Builder();
    }

    public TimestampedKey getLeId() {
        return leId;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TimestampedLeId)) {
            return false;
        }
        TimestampedLeId that = (TimestampedLeId) o;
        return Objects.equal(leId, that.leId) && Objects.equal(timestamp, that.timestamp);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(leId);
    }

    public static class Builder {
        private TimestampedKey leId;
        private Long timestamp;

        private Builder() {}

        public Builder setLeId(TimestampedKey id) {
            this.leId = id;
            return this;
        }

        /**
         * A null argument throws NullPointerException here, from getMillis, before build runs.
         */
        public Builder setTimestamp(DateTime timestamp) {
            this.timestamp = timestamp.getMillis();
            return this;
        }

        /**
         * Both checks run before construction, so every instance has a non-null key and timestamp.
         */
        public TimestampedLeId build() {
            Preconditions.checkNotNull(leId, "leId cannot be null");
            Preconditions.checkNotNull(timestamp, "timestamp cannot be null");
            return new TimestampedLeId(leId, timestamp);
        }
    }
}
