/*
 * Represents one captured device metric reading as an immutable value that implements
 * MetricSnapshot. Instances come only from the nested builder. Callers set the type, value,
 * timestamp, sequence, installation nonce and clock-sync flag, and build() refuses to create a
 * snapshot if any of the six is null. Equality, hashing and toString cover every field, so two
 * snapshots holding the same reading compare equal and hash alike.
 */
package io.foxtrot.android.sdk.device.metrics;

import io.foxtrot.deps.google.guava.base.MoreObjects;
import io.foxtrot.deps.google.guava.base.Preconditions;

import java.util.Objects;

public class ImmutableMetricSnapshot implements MetricSnapshot {

    private final MetricType type;
    private final String value;
    private final Long timestamp;
    private final Long sequence;
    private final Integer installationNonce;
    private final Boolean wasClockSynced;

    /**
     * Copies the builder's fields once, so later changes to the builder do not reach a snapshot
     * that is already built.
     */
    private ImmutableMetricSnapshot(MetricSnapshotBuilder builder) {
        this.type = builder.type;
        this.value = builder.value;
        this.timestamp = builder.timestamp;
        this.sequence = builder.sequence;
        this.installationNonce = builder.installationNonce;
        this.wasClockSynced = builder.wasClockSynced;
    }


    public static MetricSnapshotBuilder builder(){
        return new MetricSnapshotBuilder();
    }
    public MetricType getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public Long getSequence() {
        return sequence;
    }

    public Integer getInstallationNonce() {
        return installationNonce;
    }

    public Boolean wasClockSynced() {
        return wasClockSynced;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Unlike instanceof, the getClass comparison means an instance of a subclass never equals
        // an instance of this class.
        if (o == null || getClass() != o.getClass()) return false;
        ImmutableMetricSnapshot that = (ImmutableMetricSnapshot) o;
        return type == that.type &&
                Objects.equals(value, that.value) &&
                Objects.equals(timestamp, that.timestamp) &&
                Objects.equals(sequence, that.sequence) &&
                Objects.equals(installationNonce, that.installationNonce) &&
                Objects.equals(wasClockSynced, that.wasClockSynced);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, value, timestamp, sequence, installationNonce, wasClockSynced);
    }


    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("type", type)
                .add("value", value)
                .add("timestamp", timestamp)
                .add("sequence", sequence)
                .add("installationNonce", installationNonce)
                .add("wasClockSynced", wasClockSynced)
                .toString();
    }

    public static final class MetricSnapshotBuilder {
        private MetricType type;
        private String value;
        private Long timestamp;
        private Long sequence;
        private Integer installationNonce;
        private Boolean wasClockSynced;

        /**
         * The private constructor forces callers through builder(), so every snapshot passes the
         * null checks in build().
         */
        private MetricSnapshotBuilder() {
        }

        public MetricSnapshotBuilder setType(MetricType type) {
            this.type = type;
            return this;
        }

        public MetricSnapshotBuilder setValue(String value) {
            this.value = value;
            return this;
        }

        public MetricSnapshotBuilder setTimestamp(Long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public MetricSnapshotBuilder setSequence(Long sequence) {
            this.sequence = sequence;
            return this;
        }

        public MetricSnapshotBuilder setInstallationNonce(Integer installationNonce) {
            this.installationNonce = installationNonce;
            return this;
        }

        public MetricSnapshotBuilder setWasClockSynced(Boolean wasClockSynced) {
            this.wasClockSynced = wasClockSynced;
            return this;
        }

        /**
         * Each call returns a new snapshot, so one builder can be adjusted and built again to
         * produce related readings.
         */
        public ImmutableMetricSnapshot build() {
            // Each check throws NullPointerException with a message naming its field; the checks
            // run in this order, so the first unset field listed is the one reported.
            Preconditions.checkNotNull(this.type, "type cannot be null");
            Preconditions.checkNotNull(this.value, "value cannot be null");
            Preconditions.checkNotNull(this.timestamp, "timestamp cannot be null");
            Preconditions.checkNotNull(this.sequence, "sequence cannot be null");
            Preconditions.checkNotNull(this.installationNonce, "installationNonce cannot be null");
            Preconditions.checkNotNull(this.wasClockSynced, "wasClockSynced cannot be null");
            return new ImmutableMetricSnapshot(this);
        }
    }
}
