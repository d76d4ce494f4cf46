/*
 * Turns a LocationConfig into platform LocationManager subscriptions. start() narrows the enabled
 * provider types to platform provider names that the device reports, then registers each one with
 * a single wakeful broadcast PendingIntent. stop() removes the updates for that PendingIntent.
 * Types missing from the mapping below, such as PLAY, are skipped.
 */
package io.foxtrot.android.sdk.internal;

import android.content.Context;
import android.location.LocationManager;

import io.foxtrot.deps.annimon.stream.Stream;
import io.foxtrot.deps.google.guava.collect.ImmutableMap;

import java.util.Collection;
import java.util.Map;

/**
 * Requests location from the Android LocationManager for the PASSIVE,
 * NETWORK, and SAT providers.
 */
public class AndroidLocationStrategy implements LocationStrategy {

  /**
   * Only these three types map to platform names, so any other type fails isSupported and is
   * dropped before toProviderName could return null.
   */
  private static final Map<LocationProviderType, String> providerNames = ImmutableMap.of(
      LocationProviderType.NETWORK, LocationManager.NETWORK_PROVIDER,
      LocationProviderType.SAT, LocationManager.GPS_PROVIDER,
      LocationProviderType.PASSIVE, LocationManager.PASSIVE_PROVIDER);

  private final Context context;
  private final LocationManager locationManager;

  private AndroidLocationStrategy(Context context, LocationManager locationManager) {
    this.context = context;
    this.locationManager = locationManager;
  }

  public static AndroidLocationStrategy create(Context context, LocationManager locationManager) {
    return new AndroidLocationStrategy(context, locationManager);
  }

  @Override
  public void start(LocationConfig config) {
    Stream.of(availableProviders(config))
        .forEach(p -> requestUpdates(config, p));
  }

  private void requestUpdates(LocationConfig config, String provider) {
    locationManager.requestLocationUpdates(provider, config.getMinTimeMillis(),
        config.getMinDistanceMeters(), PendingIntents.createWakefulIntent(context));
  }

  /**
   * Example: enabled {PLAY, SAT, NETWORK} on a device whose getAllProviders() lacks "gps" keeps
   * SAT and NETWORK, maps them to "gps" and "network", drops "gps" and returns ["network"];
   * distinct() collapses repeated names.
   */
  private Collection<String> availableProviders(LocationConfig config) {
    return Stream.of(config.getEnabledProviders())
        .filter(AndroidLocationStrategy::isSupported)
        .map(AndroidLocationStrategy::toProviderName)
        .filter(this::isProviderAvailable)
        .distinct()
        .collect(ListCollector.toImmutableList());
  }

  private static boolean isSupported(LocationProviderType providerType) {
    return providerNames.containsKey(providerType);
  }

  private static String toProviderName(LocationProviderType providerType) {
    return providerNames.get(providerType);
  }

  private boolean isProviderAvailable(String providerName) {
    return locationManager.getAllProviders().contains(providerName);
  }

  @Override
  public void stop() {
    // A PendingIntent built again with the same request code and Intent matches the one given to
    // requestLocationUpdates, so this cancels updates from all providers that start() registered.
    locationManager.removeUpdates(PendingIntents.createWakefulIntent(context));
  }
}
