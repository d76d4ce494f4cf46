/*
 * Runs on each metrics alarm broadcast, picks which collectors to run, and saves everything they
 * return. Uptime is collected on every broadcast; battery, data usage and device settings are
 * collected only when enough time has passed. The time of the last full collection is kept in a
 * static field.
 */
package io.foxtrot.android.sdk.device.metrics;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import io.foxtrot.android.sdk.internal.BatteryMetrics;
import io.foxtrot.android.sdk.internal.DataUsageMetrics;
import io.foxtrot.android.sdk.internal.Clocks;
import io.foxtrot.android.sdk.internal.DeviceMetricStore;
import io.foxtrot.android.sdk.internal.DeviceSettingsMetrics;
import io.foxtrot.android.sdk.internal.FlowDeviceMetricStore;
import io.foxtrot.android.sdk.internal.MetricsCollector;
import io.foxtrot.android.sdk.internal.SystemLocationModeSource;
import io.foxtrot.android.sdk.internal.UptimeMetrics;
import io.foxtrot.deps.annimon.stream.Stream;
import io.foxtrot.deps.google.guava.collect.ImmutableList;

public class WakefulMetricsReceiver extends WakefulBroadcastReceiver {
  /**
   * Kept per process; the starting value 0 means the first broadcast after the process starts
   * collects everything.
   */
  private static long lastRecordedMillis = 0;

  @Override
  public void onReceive(Context ctx, Intent i) {
    ImmutableList.Builder<MetricsCollector> builder = ImmutableList.builder();
    builder.add(UptimeMetrics.create(ctx));

    // The remaining metrics are recorded at most once every five minutes.
    if (Clocks.now().minusMinutes(5).isAfter(lastRecordedMillis)) {
      builder.add(BatteryMetrics.create(ctx));
      builder.add(DataUsageMetrics.create(ctx));
      builder.add(DeviceSettingsMetrics.create(ctx, SystemLocationModeSource.create(ctx)));
      // For example, with a full collection at 10:00, a broadcast at 10:04 adds only uptime, while
      // one at 10:06 adds all four collectors and moves this mark to 10:06.
      lastRecordedMillis = Clocks.now().getMillis();
    }

    ImmutableList<MetricsCollector> collectors = builder.build();
    DeviceMetricStore metricStore = FlowDeviceMetricStore.create(ctx);
    // Collectors run in list order, uptime first, and each one's snapshots are saved in a separate
    // saveAll call.
    Stream.of(collectors).map(MetricsCollector::collect)
        .forEach(metricStore::saveAll);
  }
}
