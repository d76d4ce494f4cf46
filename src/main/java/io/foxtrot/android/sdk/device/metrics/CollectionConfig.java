/*
 * Holds an immutable set of three metric-collection settings: an upload interval and a collection
 * interval, both in milliseconds, and a batch size. Callers get a builder from builder(), override
 * any of the settings, and call build() to fix them into a new instance. Settings that are not
 * overridden keep the builder defaults. Equality and hashing compare all three values, so two
 * configs built with the same settings are interchangeable in maps, sets or change checks.
 */
package io.foxtrot.android.sdk.device.metrics;

import io.foxtrot.deps.google.guava.base.MoreObjects;
import io.foxtrot.deps.google.guava.base.Objects;

import java.util.concurrent.TimeUnit;

public final class CollectionConfig {
    private final long uploadIntervalMillis;
    private final long collectionIntervalMillis;
    private final int batchSize;

    private CollectionConfig(long uploadIntervalMillis, long collectionIntervalMillis, int batchSize) {
        this.uploadIntervalMillis = uploadIntervalMillis;
        this.collectionIntervalMillis = collectionIntervalMillis;
        this.batchSize = batchSize;
    }

    /**
     * Interval to upload events.
     */
    public long getUploadIntervalMillis() {
        return uploadIntervalMillis;
    }

    /**
     * Interval to collect event metrics.
     */
    public long getCollectionIntervalMillis() {
        return collectionIntervalMillis;
    }

    public int getBatchSize() {
        return batchSize;
    }

    public static CollectionConfigBuilder builder() {
        return new CollectionConfigBuilder();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CollectionConfig)) return false;
        CollectionConfig that = (CollectionConfig) o;
        // Objects.equal boxes the primitive fields before comparing them, and the result is the
        // same as comparing the primitives with ==.
        return Objects.equal(uploadIntervalMillis, that.uploadIntervalMillis) &&
                Objects.equal(collectionIntervalMillis, that.collectionIntervalMillis) &&
                Objects.equal(batchSize, that.batchSize);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(uploadIntervalMillis, collectionIntervalMillis, batchSize);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("uploadEventsIntervalInMillis", uploadIntervalMillis)
                .add("collectionIntervalMillis", collectionIntervalMillis)
                .add("batchSize", batchSize)
                .toString();
    }

    /**
     * Each setter returns the builder itself, so calls can be chained before build(); a builder
     * can be reused to produce more instances.
     */
    public static class CollectionConfigBuilder {

        /**
         * These defaults apply when a setter is not called: 15 minutes is 900000 ms for uploads, 1
         * minute is 60000 ms for collection, and batches hold 50 entries.
         */
        private long uploadIntervalMillis = TimeUnit.MINUTES.toMillis(15);
        private long collectionIntervalMillis = TimeUnit.MINUTES.toMillis(1);
        private int batchSize = 50;

        public CollectionConfigBuilder setUploadIntervalMillis(long uploadIntervalMillis) {
            this.uploadIntervalMillis = uploadIntervalMillis;
            return this;
        }

        public CollectionConfigBuilder setCollectionIntervalMillis(long collectionIntervalMillis) {
            this.collectionIntervalMillis = collectionIntervalMillis;
            return this;
        }

        public CollectionConfigBuilder setBatchSize(int batchSize) {
            this.batchSize = batchSize;
            return this;
        }

        /**
         * No range checks are made here or in the setters, so zero or negative values go straight
         * into the config.
         */
        public CollectionConfig build() {
            return new CollectionConfig(uploadIntervalMillis, collectionIntervalMillis, batchSize);
        }
    }
}
