/*
 * Records the device's location mode as a metric only when it differs from the last one seen,
 * keeping that last value in a settings store under a fixed key. After each broadcast it also
 * refreshes a location-offline error flag from the GPS provider state. The base receiver calls
 * collectMetrics first and then onAfterReceive, which calls updateErrorState; updateErrorState is
 * public and can also be called on its own.
 */
package io.foxtrot.android.sdk.device.metrics.collectors.receivers;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import io.foxtrot.android.sdk.device.metrics.MetricFactory;
import io.foxtrot.android.sdk.device.metrics.MetricType;
import io.foxtrot.android.sdk.device.metrics.MetricSnapshot;
import io.foxtrot.android.sdk.internal.LocationModeSource;
import io.foxtrot.android.sdk.internal.SettingsStore;
import io.foxtrot.android.sdk.state.ErrorState;
import io.foxtrot.android.sdk.state.ErrorStateDispatcher;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.google.guava.collect.ImmutableSet;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;

public class LocationProviderListener extends MetricReceiver {
  /**
   * Key under which the previously recorded mode name persists between broadcasts.
   */
  private static final String KEY_LAST_LOCATION_PROVIDER_STATE_ENABLED =
      "last-location-providers-enabled";

  private final LocationManager locationManager;
  private final ErrorStateDispatcher errorStateHandler;
  private final SettingsStore preferenceStore;
  private final LocationModeSource providerStateReader;

  private LocationProviderListener(LocationManager locationManager,
                                   ErrorStateDispatcher errorStateHandler,
                                   SettingsStore preferenceStore,
                                   LocationModeSource providerStateReader) {
    this.locationManager = locationManager;
    this.errorStateHandler = errorStateHandler;
    this.preferenceStore = preferenceStore;
    this.providerStateReader = providerStateReader;
  }

  /**
   * Factory that stores all four collaborators as given.
   */
  public static LocationProviderListener create(LocationManager locationManager,
                                                ErrorStateDispatcher errorStateHandler,
                                                SettingsStore preferenceStore,
                                                LocationModeSource providerStateReader) {
    return new LocationProviderListener(
        locationManager, errorStateHandler, preferenceStore, providerStateReader);
  }

  @Override
  Collection<MetricSnapshot> collectMetrics(Context context, Intent intent, MetricFactory metricFactory) {
    String currentProviderState = providerStateReader.getModeName();
    Optional<String> lastProviderState =
        preferenceStore.get(KEY_LAST_LOCATION_PROVIDER_STATE_ENABLED);
    // If the stored value matches the current one, for example the same mode name twice in a row,
    // this returns an empty list and writes nothing. With no stored value, the first broadcast
    // always produces a metric.
    if (lastProviderState.isPresent() && lastProviderState.get().equals(currentProviderState)) {
      return Collections.emptyList();
    }

    // Saved before the metric is built, so the next broadcast compares against this value.
    preferenceStore.put(KEY_LAST_LOCATION_PROVIDER_STATE_ENABLED, currentProviderState);

    return ImmutableSet.of(metricFactory.createMetric(
        MetricType.LOCATION_PROVIDER, currentProviderState));
  }

  @Override
  void onAfterReceive(Context context, Intent intent) {
    updateErrorState();
  }

  public void updateErrorState() {
    // Only the GPS provider decides the flag, independent of the mode name recorded above: when it
    // is disabled LOCATION_SERVICE_OFFLINE is added, and when it is enabled the flag is removed.
    if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
      errorStateHandler.addErrors(EnumSet.of(ErrorState.LOCATION_SERVICE_OFFLINE));
    } else {
      errorStateHandler.removeErrors(EnumSet.of(ErrorState.LOCATION_SERVICE_OFFLINE));
    }
  }
}
