/*
 * Immutable value holding one stored SDK event's type, details, timestamp, version and sequence,
 * created only through its nested builder, which SDKEvent2.builder() hands out. The builder
 * collects each field through chained setters, and build() checks that all five were set before
 * calling the private constructor. Equality and hashing use all five fields, so two events with
 * the same values compare equal whichever SDKEvent2 subclass holds them.
 */
package io.foxtrot.android.sdk.events;

import java.util.Objects;

final class CompressedSDKEvent extends SDKEvent2 {
    private final String type;
    private final String details;
    private final long timestamp;
    private final int version;
    private final long sequence;

    private CompressedSDKEvent(String type, String details, long timestamp, int version, long sequence) {
        this.type = type;
        this.details = details;
        this.timestamp = timestamp;
        this.version = version;
        this.sequence = sequence;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getDetails() {
        return details;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public long getSequence() {
        return sequence;
    }

    @Override
    public String toString() {
        return "CompressedSDKEvent{type=" + type + ", details=" + details + ", timestamp=" + timestamp
                + ", version=" + version + ", sequence=" + sequence + "}";
    }

    /**
     * Accepts any SDKEvent2, not only this class, and compares all five values through the
     * getters; type and details are never null here because the builder rejects null for both.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof SDKEvent2) {
            SDKEvent2 that = (SDKEvent2) o;
            return type.equals(that.getType())
                    && details.equals(that.getDetails())
                    && timestamp == that.getTimestamp()
                    && version == that.getVersion()
                    && sequence == that.getSequence();
        }
        return false;
    }

    /**
     * Combines the fields in a fixed order by multiplying the running value by 1000003 and XOR-ing
     * in each field's hash, so swapping two field values usually changes the result.
     */
    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= type.hashCode();
        h *= 1000003;
        h ^= details.hashCode();
        h *= 1000003;
        // Folds the 64-bit value into 32 bits by XOR-ing its high half into its low half; for
        // example a timestamp of 2^32 + 1 gives (2^32 + 1) ^ 1 = 2^32, which casts to 0.
        h ^= (int) (timestamp ^ (timestamp >>> 32));
        h *= 1000003;
        h ^= version;
        h *= 1000003;
        h ^= (int) (sequence ^ (sequence >>> 32));
        return h;
    }

    static final class CompressedSDKEventBuilder extends SDKEventBuilder {
        /**
         * Boxed types let null mean a property was never set, which build() checks.
         */
        private String type;
        private String details;
        private Long timestamp;
        private Integer version;
        private Long sequence;

        @Override
        SDKEventBuilder setType(String type) {
            // Null is rejected at once with a NullPointerException instead of later in build().
            Objects.requireNonNull(type, "Null type");
            this.type = type;
            return this;
        }

        @Override
        SDKEventBuilder setDetails(String details) {
            Objects.requireNonNull(details, "Null details");
            this.details = details;
            return this;
        }

        @Override
        SDKEventBuilder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        @Override
        SDKEventBuilder setVersion(int version) {
            this.version = version;
            return this;
        }

        @Override
        SDKEventBuilder setSequence(long sequence) {
            this.sequence = sequence;
            return this;
        }

        @Override
        SDKEvent2 build() {
            // The name of every unset property is appended, so one exception lists them all; with
            // only type set the message is "Missing required properties: details timestamp version
            // sequence".
            String missing = "";
            if (type == null) {
                missing += " type";
            }
            if (details == null) {
                missing += " details";
            }
            if (timestamp == null) {
                missing += " timestamp";
            }
            if (version == null) {
                missing += " version";
            }
            if (sequence == null) {
                missing += " sequence";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            return new CompressedSDKEvent(type, details, timestamp, version, sequence);
        }
    }
}
