/*
 * Common contract for sources that produce metric snapshots on demand.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.device.metrics.MetricSnapshot;

import java.util.Collection;

public interface MetricsCollector {
    Collection<MetricSnapshot> collect();
}
