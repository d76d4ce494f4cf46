/*
 * Reports how many bytes this app's own user id has received and sent, as one data-usage metric
 * built from TrafficStats counters.
 */
package io.foxtrot.android.sdk.internal;

import android.content.Context;
import android.net.TrafficStats;

import io.foxtrot.android.sdk.device.metrics.DefaultMetricFactory;
import io.foxtrot.android.sdk.device.metrics.MetricFactory;
import io.foxtrot.android.sdk.device.metrics.MetricSnapshot;
import io.foxtrot.android.sdk.device.metrics.MetricType;
import io.foxtrot.deps.google.guava.collect.ImmutableMap;
import io.foxtrot.deps.google.guava.collect.ImmutableSet;

import java.util.Collection;

public class DataUsageMetrics implements MetricsCollector{

  final private Context context;
  private final MetricFactory registry;

  public static DataUsageMetrics create(Context context) {
      return new DataUsageMetrics(context, DefaultMetricFactory.create(context));
  }

  private DataUsageMetrics(Context context, MetricFactory registry) {
      this.context = context;
      this.registry = registry;
  }

  @Override
  public Collection<MetricSnapshot> collect() {

      // Process.myUid() is the id of this app's process, so the counters cover only this app's
      // traffic and not the whole device.
      int appId = android.os.Process.myUid();

      // TrafficStats counts since device boot and returns TrafficStats.UNSUPPORTED (-1) where
      // per-uid statistics are not available, so either value can be -1.
      long receivedBytes = TrafficStats.getUidRxBytes(appId);
      long txbBytes = TrafficStats.getUidTxBytes(appId);

      ImmutableMap<String, Object> data = ImmutableMap.of(
              "rx_bytes", receivedBytes, "tx_bytes", txbBytes);

      // A metric factory is created from the context on each call, and that factory builds the
      // snapshot.
      MetricFactory metricFactory = DefaultMetricFactory.create(context);
      MetricSnapshot snapshot = metricFactory.createMetric(MetricType.DATA_USAGE, GsonUtils.mapToJsonString(data));

      return ImmutableSet.of(snapshot);
  }
}
