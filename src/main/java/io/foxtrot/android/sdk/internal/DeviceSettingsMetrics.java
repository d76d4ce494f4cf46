/*
 * Collects device settings such as location mode, airplane mode, Bluetooth, Wi-Fi and automatic
 * time, plus power-save mode and boot count on newer API levels, into one device-settings metric.
 * Each value is read through putIfSupplied(), which leaves out any setting whose read throws, so
 * one failing setting does not stop the others. Global settings are read as strings from
 * Settings.Global, with a missing setting turned into an empty string. The finished map is written
 * as JSON and passed to the metric factory.
 */
package io.foxtrot.android.sdk.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import io.foxtrot.android.sdk.device.metrics.DefaultMetricFactory;
import io.foxtrot.android.sdk.device.metrics.MetricFactory;
import io.foxtrot.android.sdk.device.metrics.MetricSnapshot;
import io.foxtrot.android.sdk.device.metrics.MetricType;
import io.foxtrot.deps.annimon.stream.function.Supplier;
import io.foxtrot.deps.google.guava.base.Strings;
import io.foxtrot.deps.google.guava.collect.ImmutableMap;
import io.foxtrot.deps.google.guava.collect.ImmutableSet;

import java.util.Collection;

public class DeviceSettingsMetrics implements MetricsCollector {

  /**
   * Written under the "version" key as "1", so readers of the JSON can tell which set of keys to
   * expect.
   */
  private static final int VERSION = 1;
  private static final String VERSION_KEY = "version";
  private final LocationModeSource locationMode;

  private final Context context;
  private final MetricFactory registry;

  public static DeviceSettingsMetrics create(Context context, LocationModeSource locationMode) {
    return new DeviceSettingsMetrics(context, DefaultMetricFactory.create(context), locationMode);
  }

  private DeviceSettingsMetrics(Context context,
                                MetricFactory registry, LocationModeSource locationMode) {
    // Keeps the application context rather than whatever context was passed in.
    this.context = context.getApplicationContext();
    this.registry = registry;
    this.locationMode = locationMode;
  }

  @Override
  public Collection<MetricSnapshot> collect() {
    final ImmutableMap.Builder<String, String> stats = ImmutableMap.builder();

    // Keys must stay distinct, because ImmutableMap.Builder.build() throws
    // IllegalArgumentException on a duplicate key.
    stats.put(VERSION_KEY, String.valueOf(VERSION));
    // If getModeName() returns null, the builder's put rejects it with an exception that
    // putIfSupplied catches, and location_mode is left out.
    putIfSupplied(stats, "location_mode", this.locationMode::getModeName);

    putIfSupplied(stats, "airplane_mode_on", () -> this.getAirplaneModeState());
    putIfSupplied(stats, "bluetooth_on", () -> this.getBluetoothState());

    putIfSupplied(stats, "auto_time", () -> this.getAutoTimeState());
    putIfSupplied(stats, "auto_time_zone", () -> this.getAutoTimeZoneState());

    putIfSupplied(stats, "wifi_on", () -> this.getWifiState());

    // PowerManager.isPowerSaveMode() exists only from API 21, so the power_save_mode key is added
    // only on those versions.
    if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
      final PowerManager powerManager =
        (PowerManager) context.getSystemService(Context.POWER_SERVICE);
      putIfSupplied(stats, "power_save_mode", () -> getPowerSaveMode(powerManager));
    }

    // Settings.Global.BOOT_COUNT exists only from API 24, so older devices report no boot_count
    // key.
    if (Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) {
      putIfSupplied(stats, "boot_count", () -> this.getBootCount());
    }

    return ImmutableSet.of(registry.createMetric(MetricType.DEVICE_SETTINGS,
        GsonUtils.toJson((Object) stats.build())));
  }

  private String getAirplaneModeState() {
    return this.getGlobalSetting(Settings.Global.AIRPLANE_MODE_ON);
  }

  private String getBluetoothState() {
    return this.getGlobalSetting(Settings.Global.BLUETOOTH_ON);
  }

  private String getAutoTimeState() {
    return this.getGlobalSetting(Settings.Global.AUTO_TIME);
  }

  private String getAutoTimeZoneState() {
    return this.getGlobalSetting(Settings.Global.AUTO_TIME_ZONE);
  }

  private String getWifiState() {
    return this.getGlobalSetting(Settings.Global.WIFI_ON);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private static String getPowerSaveMode(PowerManager powerManager) {
    return String.valueOf(powerManager.isPowerSaveMode());
  }

  @TargetApi(Build.VERSION_CODES.N)
  private String getBootCount() {
    return String.valueOf(getGlobalSetting(Settings.Global.BOOT_COUNT));
  }

  /**
   * Never returns null: a setting that is not present comes back as "", so its key is still
   * written to the metric.
   */
  private String getGlobalSetting(String settingKey) {
    String res = Settings.Global.getString(context.getContentResolver(), settingKey);
    return Strings.nullToEmpty(res);
  }

  /**
   * Calls the supplier at once and puts its value under the key; a null supplier adds nothing, and
   * the same builder is returned for chaining.
   */
  private static <T, U> ImmutableMap.Builder<T, U> putIfSupplied(ImmutableMap.Builder<T, U> builder, T key,
                                                                 Supplier<U> supplier) {
    if (supplier != null) {
      try {
        builder.put(key, supplier.get());
      } catch (Exception e) {
        // A setting that cannot be read is left out of the metric.
      }
    }
    return builder;
  }
}
