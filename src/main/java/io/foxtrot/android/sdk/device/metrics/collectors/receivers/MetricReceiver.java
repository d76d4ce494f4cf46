/*
 * Base for broadcast receivers that turn an intent into metric snapshots. onReceive is final, so
 * subclasses cannot override it; it builds a metric store and a factory from the context, asks the
 * subclass for metrics, saves them all, and then runs the onAfterReceive hook.
 */
package io.foxtrot.android.sdk.device.metrics.collectors.receivers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import io.foxtrot.android.sdk.device.metrics.MetricFactory;
import io.foxtrot.android.sdk.device.metrics.DefaultMetricFactory;
import io.foxtrot.android.sdk.device.metrics.MetricSnapshot;
import io.foxtrot.android.sdk.internal.FlowDeviceMetricStore;
import io.foxtrot.deps.google.guava.collect.ImmutableSet;

import java.util.Collection;
import java.util.Set;

public abstract class MetricReceiver extends WakefulBroadcastReceiver {
  @Override
  public final void onReceive(Context context, Intent intent) {
    FlowDeviceMetricStore deviceMetricStore = FlowDeviceMetricStore.create(context);

    final Collection<MetricSnapshot> metrics
        = collectMetrics(context, intent, DefaultMetricFactory.create(context));

    // Saving happens before the hook, so metrics are already stored when onAfterReceive runs; an
    // empty collection is still handed to saveAll.
    deviceMetricStore.saveAll(metrics);

    onAfterReceive(context, intent);
  }

  /**
   * Lists only BatteryMetricReceiver, not LocationProviderListener.
   */
  public static Set<ComponentName> getComponentNames(Context context) {
    return ImmutableSet.of(
        new ComponentName(context, BatteryMetricReceiver.class));
  }

  abstract Collection<MetricSnapshot> collectMetrics(Context context, Intent intent,
                                                     MetricFactory metricFactory);

  void onAfterReceive(Context context, Intent intent) {
    // Optional hook point for subclasses to do things after the metrics are saved.
  }
}
