/*
 * The kinds of recorded metrics, each with a lower-case wire name, plus a lookup from text to
 * constant that falls back to UNKNOWN.
 */
package io.foxtrot.android.sdk.device.metrics;

import io.foxtrot.android.sdk.internal.EnumMaps;

import java.util.Locale;
import java.util.Map;

public enum MetricType {
  UPTIME("uptime"),
  BATTERY_LEVEL("battery_level"),
  BATTERY_EVENT("battery_event"),
  BOOT_EVENT("boot_event"),
  LOCATION_PROVIDER("location_provider"),
  DEVICE_SETTINGS("device_settings"),
  DATA_USAGE("data_usage"),
  CLOCK_CALIBRATION("clock_calibration"),
  UNKNOWN("unknown");

  /**
   * Built once, when the class is initialized.
   */
  private static final Map<String, MetricType> byName = EnumMaps.indexByName(MetricType.class);

  private final String wireName;

  MetricType(String wireName) {
    this.wireName = wireName;
  }

  public static MetricType fromName(String name) {
    try {
      // The key is upper-cased with Locale.ROOT, so "boot_event" and "BOOT_EVENT" look up the same
      // key. A null name throws inside the try, and the catch turns that into UNKNOWN.
      MetricType type = byName.get(name.toUpperCase(Locale.ROOT));
      return type != null ? type : UNKNOWN;
    } catch (Exception e) {
      return UNKNOWN;
    }
  }
}
