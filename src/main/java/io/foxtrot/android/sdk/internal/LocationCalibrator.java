/*
 * Turns the GPS provider's last known fix into a Calibration that pairs the fix's elapsed-realtime
 * nanoseconds with its time in milliseconds, and reports it to a
 * ClockCalibrator.CalibrationListener. requestCalibration calls the listener once, on the calling
 * thread. The listener gets an empty Optional when permissions are missing, when no fix exists or
 * when the fix fails fromLocation's checks.
 */
package io.foxtrot.android.sdk.internal;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import io.foxtrot.deps.annimon.stream.Optional;

import javax.annotation.Nonnull;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.location.LocationManager.GPS_PROVIDER;
import static android.os.SystemClock.elapsedRealtimeNanos;
import static io.foxtrot.deps.annimon.stream.Optional.empty;
import static io.foxtrot.deps.annimon.stream.Optional.of;
import static io.foxtrot.deps.annimon.stream.Optional.ofNullable;

/**
 * Probes operating system for last known location to obtain location-to-elapsedRealtime samples.
 */
public class LocationCalibrator {
  private final Context context;

  LocationCalibrator(
      Context context) {
    this.context = context;
  }

  void requestCalibration(ClockCalibrator.CalibrationListener listener) {
    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

    // Both fine and coarse permission must be granted; otherwise the manager is never queried.
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PERMISSION_GRANTED
        && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PERMISSION_GRANTED) {
      // getLastKnownLocation returns null when there is no fix, and ofNullable turns that into
      // empty.
      listener.onCalibration(ofNullable(locationManager.getLastKnownLocation(GPS_PROVIDER)).flatMap(this::fromLocation));
    } else {
      listener.onCalibration(empty());
    }
  }

  Optional<Calibration> fromLocation(@Nonnull Location location) {
    long currentElapsedRealtimeNanos = elapsedRealtimeNanos();
    // For example, a fix with elapsed 5_000_000_000 ns and time 1000 passes while the clock reads
    // 9_000_000_000 ns; time 0, elapsed 0, or elapsed at or after now gives empty.
    if (currentElapsedRealtimeNanos > location.getElapsedRealtimeNanos() && location.getTime() > 0 && location.getElapsedRealtimeNanos() > 0) {
      Calibration calibration = new Calibration(location.getElapsedRealtimeNanos(), location.getTime());
      return of(calibration);
    } else {
      return empty();
    }
  }
}
