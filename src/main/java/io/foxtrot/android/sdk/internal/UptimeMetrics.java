/*
 * Records the device's clocks together with the installation nonce and the clock calibrations, as
 * one uptime metric. The three clocks are read one after another, then each calibration entry from
 * ClockCalibrator is added to the same map before it is written as JSON and passed to the metric
 * factory.
 */
package io.foxtrot.android.sdk.internal;

import android.content.Context;
import android.os.SystemClock;

import io.foxtrot.android.sdk.device.metrics.DefaultMetricFactory;
import io.foxtrot.android.sdk.device.metrics.MetricFactory;
import io.foxtrot.android.sdk.device.metrics.MetricSnapshot;
import io.foxtrot.android.sdk.device.metrics.MetricType;
import io.foxtrot.deps.annimon.stream.Stream;
import io.foxtrot.deps.google.guava.collect.ImmutableMap;
import io.foxtrot.deps.google.guava.collect.ImmutableSet;

import java.util.Collection;

public class UptimeMetrics implements MetricsCollector {
  private final Context context;
  private final MetricFactory registry;

  public static UptimeMetrics create(Context context) {
    return new UptimeMetrics(context, DefaultMetricFactory.create(context));
  }

  private UptimeMetrics(Context context, MetricFactory registry) {
    this.context = context;
    this.registry = registry;
  }

  @Override
  public Collection<MetricSnapshot> collect() {
    ImmutableMap.Builder<String, Object> uptimeMetrics = new ImmutableMap.Builder<>();
    // elapsedRealtime includes deep sleep, uptimeMillis excludes it and nanoTime has an arbitrary
    // origin, so together they let readers relate the timelines; they are read in sequence, not at
    // one instant, and the clock values are stored as strings.
    uptimeMetrics.put("elapsed_realtime", String.valueOf(SystemClock.elapsedRealtime()))
        .put("uptime_millis", String.valueOf(SystemClock.uptimeMillis()))
        .put("nano_time", String.valueOf(System.nanoTime()))
        .put("installation_nonce", getInstallationNonce());
    // ImmutableMap.Builder.build() throws on duplicate keys, so no calibration entry may reuse one
    // of the four keys added above.
    Stream.of(ClockCalibrator.getInstance(context).getCalibrations().entrySet()).forEach(uptimeMetrics::put);

    return ImmutableSet.of(registry.createMetric(MetricType.UPTIME,
        GsonUtils.mapToJsonString(uptimeMetrics.build())));
  }

  /**
   * Reads the nonce through a SessionSettings created from the context on each call.
   */
  public int getInstallationNonce() {
    return SessionSettings.create(context).getInstallationNonce();
  }
}
