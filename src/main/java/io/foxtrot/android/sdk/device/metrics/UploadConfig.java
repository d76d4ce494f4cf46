/*
 * Holds an immutable pair of upload settings, the interval in milliseconds and the batch size,
 * created through a nested builder with defaults. DeviceEventsUploader parses these settings from
 * broadcast values. It then compares configs with equals to decide whether to reschedule, so
 * equals and hashCode both cover both fields.
 */
package io.foxtrot.android.sdk.device.metrics;

import io.foxtrot.deps.google.guava.base.MoreObjects;
import io.foxtrot.deps.google.guava.base.Objects;

import java.util.concurrent.TimeUnit;

public final class UploadConfig {
    private final long uploadIntervalMillis;
    private final int batchSize;

    private UploadConfig(long uploadIntervalMillis, int batchSize) {
        this.uploadIntervalMillis = uploadIntervalMillis;
        this.batchSize = batchSize;
    }

    public long getUploadIntervalMillis() {
        return uploadIntervalMillis;
    }

    public int getBatchSize() {
        return batchSize;
    }

    public static UploadConfigBuilder builder() {
        return new UploadConfigBuilder();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UploadConfig)) return false;
        UploadConfig that = (UploadConfig) o;
        return Objects.equal(uploadIntervalMillis, that.uploadIntervalMillis) &&
                Objects.equal(batchSize, that.batchSize);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(uploadIntervalMillis, batchSize);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("uploadEventsIntervalInMillis", uploadIntervalMillis)
                .toString();
    }

    public static class UploadConfigBuilder {

        /**
         * These defaults apply to any setter left uncalled: 30 minutes is 1800000 ms, and batches
         * hold 50 ids.
         */
        private long uploadIntervalMillis = TimeUnit.MINUTES.toMillis(30);
        private int batchSize = 50;

        public UploadConfigBuilder setUploadIntervalMillis(long uploadIntervalMillis) {
            this.uploadIntervalMillis = uploadIntervalMillis;
            return this;
        }

        public UploadConfigBuilder setBatchSize(int batchSize) {
            this.batchSize = batchSize;
            return this;
        }

        /**
         * No range checks are made, so a batch size of zero or less is accepted here and fails
         * only later, when it is used to partition ids.
         */
        public UploadConfig build() {
            return new UploadConfig(uploadIntervalMillis, batchSize);
        }
    }
}
