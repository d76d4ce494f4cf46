/*
 * Storage contract for metric snapshots keyed by numeric ids: save one or many, list the ids,
 * fetch or delete by a set of ids, or clear all.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.device.metrics.DeviceMetric;
import io.foxtrot.android.sdk.device.metrics.MetricSnapshot;

import java.util.Collection;
import java.util.Set;

public interface DeviceMetricStore {
  void save(MetricSnapshot metricSnapshot);
  void saveAll(Collection<MetricSnapshot> metrics);
  void deleteByIds(Set<Long> ids);
  Collection<Long> getIds();
  void clear();
  Collection<DeviceMetric> getByIds(Set<Long> ids);
}
