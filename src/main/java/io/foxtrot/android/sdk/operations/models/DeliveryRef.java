/*
 * Carries one page of a paged upload as a final value assembled through the nested Builder. The
 * Builder collects the seven values in any order, and build() checks only the three reference
 * fields; requestId, timestamp, page and totalPages fall back to 0 when never set. No equals or
 * hashCode is defined, so two pages with equal values are still different objects.
 */
package io.foxtrot.android.sdk.operations.models;

import io.foxtrot.android.sdk.internal.SyncDataType;
import io.foxtrot.deps.google.guava.base.MoreObjects;
import io.foxtrot.deps.google.guava.base.Preconditions;

import java.util.Map;

/**
 * One page of a diagnostic upload (SEND_DIAGNOSTIC): the server's request id, the batch id shared
 * by all pages of one request, the data type, the timestamp compared with the last sync of that
 * type, the 0-based page of total pages, and the data itself. RouteJson writes it with the same
 * key names.
 */
public final class DeliveryRef {
    private final long requestId;
    private final String batchId;
    private final SyncDataType type;
    private final long timestamp;
    private final int page;
    private final int totalPages;
    /**
     * Stored as the very reference the Builder received and returned as-is by getData, so later
     * changes the caller makes to that map show through this page.
     */
    private final Map<String, Object> data;

    private DeliveryRef(long requestId, String batchId, SyncDataType type, long timestamp, int page,
                        int totalPages, Map<String, Object> data) {
        this.requestId = requestId;
        this.batchId = batchId;
        this.type = type;
        this.timestamp = timestamp;
        this.page = page;
        this.totalPages = totalPages;
        this.data = data;
    }

    /**
     * Each call returns a fresh Builder; one Builder can also be built again after more setters,
     * giving a second page with the changed values.
     */
    public static Builder builder() {
        return new Builder();
    }

    public long getRequestId() {
        return requestId;
    }

    public String getBatchId() {
        return batchId;
    }

    public SyncDataType getType() {
        return type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getPage() {
        return page;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public Map<String, Object> getData() {
        return data;
    }

    @Override
    public String toString() {
        // The data is left out; it may hold whole batches of logs.
        return MoreObjects.toStringHelper(this)
                .add("requestId", requestId)
                .add("batchId", batchId)
                .add("type", type)
                .add("timestamp", timestamp)
                .add("page", page)
                .add("totalPages", totalPages)
                .toString();
    }

    public static class Builder {
        private long requestId;
        private String batchId;
        private SyncDataType type;
        private long timestamp;
        /**
         * No check relates page to totalPages: page 5 with totalPages 2, or a negative page,
         * builds without complaint.
         */
        private int page;
        private int totalPages;
        private Map<String, Object> data;

        private Builder() {}

        public Builder setRequestId(long requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setBatchId(String batchId) {
            this.batchId = batchId;
            return this;
        }

        public Builder setType(SyncDataType type) {
            this.type = type;
            return this;
        }

        public Builder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder setPage(int page) {
            this.page = page;
            return this;
        }

        public Builder setTotalPages(int totalPages) {
            this.totalPages = totalPages;
            return this;
        }

        public Builder setData(Map<String, Object> data) {
            this.data = data;
            return this;
        }

        /**
         * Throws NullPointerException with the given message when batchId, type or data was never
         * set or was set to null; nothing else is validated.
         */
        public DeliveryRef build() {
            Preconditions.checkNotNull(batchId, "batchId cannot be null");
            Preconditions.checkNotNull(type, "type cannot be null");
            Preconditions.checkNotNull(data, "data cannot be null");
            return new DeliveryRef(requestId, batchId, type, timestamp, page, totalPages, data);
        }
    }
}
