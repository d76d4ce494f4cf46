/*
 * Wraps a list of metric snapshots in a final value whose Builder takes an immutable copy, so the
 * collection cannot change after build().
 */
package io.foxtrot.android.sdk.operations.models;

import io.foxtrot.android.sdk.device.metrics.MetricSnapshot;
import io.foxtrot.deps.google.guava.base.Preconditions;
import io.foxtrot.deps.google.guava.collect.ImmutableList;

import java.util.Collection;

/**
 * Payload of a DEVICE_METRICS operation: the metric snapshots to upload, in order.
 * DeviceMetricsTypeAdapter writes it as {"device_metrics": [...]}.
 */
public final class RouteInfo {
    private final Collection<MetricSnapshot> deviceMetrics;

    private RouteInfo(Collection<MetricSnapshot> deviceMetrics) {
        this.deviceMetrics = deviceMetrics;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Collection<MetricSnapshot> getDeviceMetrics() {
        return deviceMetrics;
    }

    public static class Builder {
        private Collection<MetricSnapshot> deviceMetrics;

        private Builder() {}

        /**
         * ImmutableList.copyOf keeps iteration order, throws NullPointerException for a null
         * collection or a null snapshot, and detaches the list from the caller's collection.
         */
        public Builder setDeviceMetrics(Collection<? extends MetricSnapshot> deviceMetrics) {
            this.deviceMetrics = ImmutableList.copyOf(deviceMetrics);
            return this;
        }

        /**
         * Only a never-called setDeviceMetrics trips this check; an empty collection is accepted.
         */
        public RouteInfo build() {
            Preconditions.checkNotNull(deviceMetrics, "deviceMetrics cannot be null");
            return new RouteInfo(deviceMetrics);
        }
    }
}
