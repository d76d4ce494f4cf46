/*
 * Reads the current battery state from the sticky battery-changed broadcast and turns it into one
 * battery-level metric whose JSON details hold the charge fraction and the charging source.
 * collect() fetches the intent, computes the fraction from level and scale, asks
 * getChargingSource() to name the plug type, and passes the JSON to the metric factory. A null
 * intent yields an empty collection instead of a metric.
 */
package io.foxtrot.android.sdk.internal;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import io.foxtrot.android.sdk.device.metrics.DefaultMetricFactory;
import io.foxtrot.android.sdk.device.metrics.MetricFactory;
import io.foxtrot.android.sdk.device.metrics.MetricSnapshot;
import io.foxtrot.android.sdk.device.metrics.MetricType;
import io.foxtrot.deps.google.guava.collect.ImmutableMap;
import io.foxtrot.deps.google.guava.collect.ImmutableSet;

import java.util.Collection;
import java.util.Collections;

public class BatteryMetrics implements MetricsCollector {

    private final Context context;
    private final MetricFactory registry;

    /**
     * Uses the default metric factory for the given context; createWithRegistry accepts any
     * factory instead.
     */
    public static BatteryMetrics create(Context context) {
        return createWithRegistry(context, DefaultMetricFactory.create(context));
    }

    public static BatteryMetrics createWithRegistry(Context context,
                                                    MetricFactory registry) {
        return new BatteryMetrics(context, registry);
    }

    private BatteryMetrics(Context context, MetricFactory registry) {
        this.context = context;
        this.registry = registry;
    }

    @Override
    public Collection<MetricSnapshot> collect() {

        // Passing a null receiver returns the last sticky battery broadcast without registering
        // anything, so nothing has to be unregistered afterwards.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (intent == null) {
            return Collections.emptyList();
        }

        // The result is a fraction, not a percentage: level 45 with scale 100 gives 0.45, which
        // String.valueOf writes as "0.45".
        float batteryPct = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) /
                (float) intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        ImmutableMap<String, String> details =
                ImmutableMap.of("charging_source", getChargingSource(intent),
                        "battery_percentage", String.valueOf(batteryPct));
        MetricSnapshot metric =
                registry.createMetric(MetricType.BATTERY_LEVEL, GsonUtils.toJson((Object) details));
        return ImmutableSet.of(metric);
    }

    /**
     * EXTRA_PLUGGED is 0 while the device runs on battery and this call returns -1 when the extra
     * is absent; both, like any other unlisted value, fall through to "not_charging".
     */
    private String getChargingSource(Intent intent) {
        int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        switch (chargePlug) {
            case BatteryManager.BATTERY_PLUGGED_USB:
                return "usb_charging";
            case BatteryManager.BATTERY_PLUGGED_AC:
                return "ac_charging";
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                return "wireless_charging";
            default:
                return "not_charging";
        }
    }
}
