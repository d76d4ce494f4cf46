/*
 * Provides location-related platform objects for injection: the system LocationManager, fetched
 * once in the constructor and returned by getLocationManager. It also provides a cached store, a
 * location-mode source, and a LocationProviderListener built from four injected parts.
 */
package io.foxtrot.android.sdk.internal;

import android.content.Context;
import android.location.LocationManager;

import io.foxtrot.android.sdk.device.metrics.collectors.receivers.LocationProviderListener;
import io.foxtrot.android.sdk.state.ErrorStateDispatcher;

import javax.inject.Singleton;

/**
 * Module providing location-related instances.
 */
public class LoggingBridge {
  private final LocationManager locationManager;

  /**
   * Looks up the system LocationManager once, when the module is created.
   */
  public LoggingBridge(Context context) {
    // getSystemService returns Object, hence the cast; a null result is stored as is and is
    // rejected later by LocationManagerFactory's get().
    locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
  }

  public LocationManager getLocationManager() {
    return locationManager;
  }

  @Singleton
  public CurrentProvider provideStore(Context context) {
    return CachedLocationStore.create(context);
  }

  /**
   * Use SystemLocationModeSource
   */
  @Singleton
  public LocationModeSource provideNotifier(Context context) {
    return SystemLocationModeSource.create(context);
  }

  @Singleton
  public LocationProviderListener provideListener(
      LocationManager locationManager,
      ErrorStateDispatcher stateHolder,
      SettingsStore synchronizer,
      LocationModeSource notifier
  ) {
    // The four arguments are forwarded to LocationProviderListener.create in the order they are
    // received.
    return LocationProviderListener.create(
        locationManager, stateHolder, synchronizer, notifier);
  }
}
