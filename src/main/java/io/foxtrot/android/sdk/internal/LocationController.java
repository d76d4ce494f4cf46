/*
 * Runs the location strategies (Play Services first, then the platform LocationManager) based on
 * the current LocationConfig and on whether stateSource has a selected driver assignment. A
 * SyncListener on the config broadcaster starts or stops the controller when syncing starts. On
 * each update it parses the new settings and restarts the strategies if they changed. start and
 * stop share one lock and the started flag, so repeated calls do nothing. The config lives in an
 * AtomicReference and can be read without the lock.
 */
package io.foxtrot.android.sdk.internal;

import android.content.Context;
import android.content.IntentFilter;
import android.location.LocationManager;

import io.foxtrot.android.sdk.device.metrics.collectors.receivers.LocationProviderListener;
import io.foxtrot.android.sdk.location.LocationBroadcaster;
import io.foxtrot.common.core.models.DriverAssignment;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.annimon.stream.Stream;
import io.foxtrot.deps.google.guava.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Controller for location config and location updates.
 */
public class LocationController implements ApiClient {
  /**
   * Guards started together with the register-and-start and unregister-and-stop sequences.
   */
  private final Object lock = new Object();
  private boolean started = false;
  private final Selection stateSource;
  private final AtomicReference<LocationConfig> config;
  private final Collection<LocationStrategy> listeners;
  private final Context context;
  private final Logger reporter;
  private final LocationProviderListener providerListener;

  public static LocationController create(
      LocationManager locationManager,
      Broadcaster configUpdates,
      Selection stateSource,
      LocationConfig initialConfig,
      Context context,
      LocationConfigListener configListener,
      Logger reporter,
      LocationProviderListener providerListener) {
    // start and stop reach the strategies in the order they are added here.
    java.util.List<LocationStrategy> listeners = new ArrayList<>();
    listeners.add(PlayServicesStrategy.create(context, configListener));
    listeners.add(AndroidLocationStrategy.create(context, locationManager));
    LocationController api = new LocationController(stateSource, initialConfig, listeners, context, reporter, providerListener);
    // Registered after the controller exists so the listener can close over api. The selection is
    // checked on every onStart, not once.
    configUpdates.addListener(new SyncListener() {
      @Override
      public void onStart() {
        if (stateSource.getSelected().isPresent()) {
          api.start();
        } else {
          api.stop();
        }
      }

      @Override
      public void onUpdate(KeyValueReader reader) {
        api.updateConfig(parseConfig(reader));
      }
    });
    return api;
  }

  private LocationController(Selection stateSource,
                             LocationConfig initialConfig,
                             java.util.List<LocationStrategy> listeners,
                             Context context,
                             Logger reporter,
                             LocationProviderListener providerListener) {
    this.stateSource = stateSource;
    this.listeners = ImmutableList.copyOf(listeners);
    this.config = new AtomicReference<>(initialConfig);
    this.context = context;
    this.reporter = reporter;
    this.providerListener = providerListener;
  }

  private void updateConfig(LocationConfig newConfig) {
    // A restart happens only when setIfChanged reports a change. The stop-then-start reapplies the
    // settings, but if the new config is hibernating or no assignment is selected, start returns
    // false and updates stay off. For example, a sync with sdk.hibernate true stops everything
    // until a later config without hibernation arrives.
    if (AtomicReferences.setIfChanged(config, newConfig)) {
      reporter.info(StringUtils.format("Updated config for LocationController. %s", String.valueOf(newConfig)));
      stop();
      start();
    }
  }

  public LocationConfig getConfig() {
    return config.get();
  }

  /**
   * Reads settings from synced keys. The smallest displacement arrives as an integer and is
   * widened to float, and an absent sdk.hibernate value means not hibernating.
   */
  public static LocationConfig parseConfig(KeyValueReader reader) {
    long interval = reader.getLong2("sdk.location.interval_in_millis");
    long minTimeMillis = reader.getLong2("sdk.location.fastest_interval_in_millis");
    float minDistanceMeters = reader.getInteger("sdk.location.smallest_displacement_in_meters");
    Set<LocationProviderType> providers =
        LocationProviderType.parseList(reader.getString2("sdk.location.enabled_providers"));
    Optional<Boolean> hibernating = reader.getOptionalBoolean("sdk.hibernate");
    return LocationConfig.builder()
        .setInterval(interval)
        .setMinTimeMillis(minTimeMillis)
        .setMinDistanceMeters(minDistanceMeters)
        .setEnabledProviders(providers)
        .setHibernating(hibernating.orElse(false))
        .build();
  }

  @Override
  public boolean start() {
    synchronized (lock) {
      // Returns false and changes nothing when already started, when hibernating, or when no
      // assignment is selected.
      if (started || config.get().isHibernating() || !stateSource.getSelected().isPresent()) {
        return false;
      }
      // The order is: provider receiver first, then the auth-token broadcast for the selected
      // assignment, then every strategy started with one config snapshot so all see the same
      // settings even if an update lands meanwhile.
      registerProviderReceiver();
      stateSource.getSelected().ifPresent(this::notifyLocation);
      LocationConfig startConfig = getConfig();
      Stream.of(listeners).forEach(listener -> configureListener(startConfig, listener));
      started = true;
      return true;
    }
  }

  private void notifyLocation(DriverAssignment driverAssignment) {
      LocationBroadcaster.publish(context, driverAssignment.getAuthToken());
  }

  private static void configureListener(LocationConfig config, LocationStrategy listener) {
    listener.start(config);
  }

  @Override
  public boolean stop() {
    synchronized (lock) {
      // Always returns true. When not started it skips unregisterReceiver, which on Android throws
      // for a receiver that is not registered.
      if (!started) {
        return true;
      }
      unregisterProviderReceiver();
      Stream.of(listeners).forEach(LocationController::stopListener);
      started = false;
      return true;
    }
  }

  private static void stopListener(LocationStrategy listener) {
    listener.stop();
  }

  private void registerProviderReceiver() {
    // Unregistering first prevents a duplicate registration. The IllegalArgumentException Android
    // throws when the receiver was not registered is the normal first-start case and is ignored.
    try {
      context.unregisterReceiver(providerListener);
    } catch (IllegalArgumentException e) {
      // do nothing
    }
    IntentFilter filter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
    context.registerReceiver(providerListener, filter);
    //send initial state
    providerListener.updateErrorState();
  }

  private void unregisterProviderReceiver() {
    context.unregisterReceiver(providerListener);
  }
}
