/*
 * Handles one location Intent per call: GPS fixes first feed ClockCalibrator, then, if a token is
 * saved in the location-source preferences, the fix becomes a LocationReading inserted into
 * SqliteLocationStore. Two LocationSource types meet here: the import is the reading's data-source
 * enum, so the preferences class is written fully qualified.
 */
package io.foxtrot.android.sdk.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import androidx.legacy.content.WakefulBroadcastReceiver;

import io.foxtrot.android.sdk.internal.ClockCalibrator;
import io.foxtrot.android.sdk.internal.Clocks;
import io.foxtrot.android.sdk.internal.SessionSettings;
import io.foxtrot.android.sdk.internal.SharedPreferencesSequenceSource;
import io.foxtrot.android.sdk.internal.SqliteLocationStore;
import io.foxtrot.common.core.models.LocationReading;
import io.foxtrot.common.core.models.LocationSource;
import io.foxtrot.deps.annimon.stream.Optional;

/**
 * Receives the fixes requested through PendingIntents.createWakefulIntent, from Android's
 * LocationManager and from Play Services alike, and stores each one for the current location
 * source in the location store, from which LocationSyncUploader uploads it. GPS fixes also
 * calibrate the clock.
 */
public class WakefulLocationReceiver extends WakefulBroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    Location location = intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
    // Provider enable/disable notices carry no fix.
    if (location == null) {
      return;
    }
    // Calibration happens before the token check, so GPS fixes still adjust the clock when no
    // reading is stored.
    if (LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
      ClockCalibrator.getInstance(context).onGpsLocation(location);
    }
    // A fix that arrives when nobody's location is tracked is dropped.
    Optional<String> authToken = io.foxtrot.android.sdk.location.LocationSource.load(context);
    if (authToken.isPresent()) {
      // The reading is built only after the token check, so dropped fixes use up no sequence
      // number; a new store object is made per fix.
      SqliteLocationStore.create(context).insert(toReading(context, location, authToken.get()));
    }
  }

  private static LocationReading toReading(Context context, Location location, String authToken) {
    // The reading time comes from Clocks.now(), while the fix's own time goes to gpsTimestamp;
    // each reading takes the next sequence value, narrowed from long to int by the cast.
    LocationReading.ReadingBuilder builder = LocationReading.builder()
        .setTimestamp(Clocks.now())
        .setLocation(io.foxtrot.common.core.models.Location.create(
            location.getLatitude(), location.getLongitude()))
        .setSequence((int) SharedPreferencesSequenceSource.create(context).next())
        .setNonce(SessionSettings.create(context).getInstallationNonce())
        .setAuthToken(authToken)
        .setGpsTimestamp(location.getTime())
        .setLocationDataSource(dataSource(location.getProvider()));
    // Each optional field is set only when the Location has it, so a missing bearing, accuracy,
    // speed or altitude stays unset instead of becoming the 0 that Location reports.
    if (location.hasBearing()) {
      builder.setBearing(location.getBearing());
    }
    if (location.hasAccuracy()) {
      builder.setAccuracy(location.getAccuracy());
    }
    if (location.hasSpeed()) {
      builder.setSpeed(location.getSpeed());
    }
    if (location.hasAltitude()) {
      builder.setAltitude(location.getAltitude());
    }
    return builder.build();
  }

  /**
   * Example: "gps" gives ANDROID_GPS, "network" gives ANDROID_NETWORK, and any other name,
   * including a fused or null provider, gives ANDROID.
   */
  private static LocationSource dataSource(String provider) {
    if (LocationManager.GPS_PROVIDER.equals(provider)) {
      return LocationSource.ANDROID_GPS;
    }
    if (LocationManager.NETWORK_PROVIDER.equals(provider)) {
      return LocationSource.ANDROID_NETWORK;
    }
    return LocationSource.ANDROID;
  }
}
