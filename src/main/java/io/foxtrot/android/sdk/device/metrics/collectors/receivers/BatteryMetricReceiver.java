/*
 * Turns power connect and disconnect broadcasts into battery metrics; the base receiver's
 * onReceive calls collectMetrics and saves whatever set it returns.
 */
package io.foxtrot.android.sdk.device.metrics.collectors.receivers;

import android.content.Context;
import android.content.Intent;

import io.foxtrot.android.sdk.device.metrics.MetricFactory;
import io.foxtrot.android.sdk.device.metrics.MetricType;
import io.foxtrot.android.sdk.device.metrics.MetricSnapshot;
import io.foxtrot.android.sdk.internal.GsonUtils;
import io.foxtrot.deps.google.guava.collect.ImmutableMap;
import io.foxtrot.deps.google.guava.collect.ImmutableSet;

import java.util.Collection;
import java.util.Collections;

public class BatteryMetricReceiver extends MetricReceiver {
  @Override
  Collection<MetricSnapshot> collectMetrics(Context context, Intent intent,
                                        MetricFactory metricFactory) {
    final String action = intent.getAction();
    // Any other action yields an empty set, so nothing is stored for it.
    if (Intent.ACTION_POWER_CONNECTED.equals(action)
        || Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
      return buildChargingEvent(intent.getAction(), metricFactory);
    } else {
      return Collections.emptySet();
    }
  }

  private Collection<MetricSnapshot> buildChargingEvent(String chargingState,
                                                    MetricFactory metricFactory) {
    // The snapshot's payload is a JSON object with one key, charging_state, holding the raw intent
    // action string, for example the value of Intent.ACTION_POWER_CONNECTED.
    return ImmutableSet.of(metricFactory.createMetric(MetricType.BATTERY_EVENT,
        GsonUtils.mapToJsonString(ImmutableMap.of("charging_state", chargingState))));
  }
}
