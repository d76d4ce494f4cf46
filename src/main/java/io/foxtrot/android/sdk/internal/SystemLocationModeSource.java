/*
 * Reads the system location mode setting and reports it either by name or as an on/off flag.
 */
package io.foxtrot.android.sdk.internal;

import android.content.Context;
import android.provider.Settings;

import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.google.guava.collect.ImmutableMap;

public class SystemLocationModeSource implements LocationModeSource {

  /**
   * Keys 0 to 3 are the Settings.Secure.LOCATION_MODE values; -1 is the default getLocationMode()
   * returns when the setting is missing.
   */
  private static final ImmutableMap<Integer, String> locationModeNames = ImmutableMap.of(
      -1, "UNKNOWN",
      0, "LOCATION_MODE_OFF",
      1, "LOCATION_MODE_SENSORS_ONLY",
      2, "LOCATION_MODE_BATTERY_SAVING",
      3, "LOCATION_MODE_HIGH_ACCURACY"
  );

  private final Context appContext;

  public static SystemLocationModeSource create(Context context) {
    return new SystemLocationModeSource(context);
  }

  private SystemLocationModeSource(Context context) {
    this.appContext = context.getApplicationContext();
  }

  @Override
  public String getModeName() {
    // A value not in the map, such as 7, gives a null lookup, which the Optional turns into
    // "UNKNOWN".
    return Optional.ofNullable(locationModeNames.get(getLocationMode(appContext))).orElse("UNKNOWN");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isLocationEnabled() {
    // Only mode 0 counts as off, so a missing setting, read as -1, reports location as enabled.
    return getLocationMode(appContext) != Settings.Secure.LOCATION_MODE_OFF;
  }

  private static int getLocationMode(Context context) {
    return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, -1);
  }
}
