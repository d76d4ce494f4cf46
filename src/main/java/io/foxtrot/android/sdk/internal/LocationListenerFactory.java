/*
 * Dagger factory that builds a LocationProviderListener through LoggingBridge.provideListener from
 * four provided dependencies: the LocationManager, an ErrorStateDispatcher, a SettingsStore and a
 * LocationModeSource. Providers are stored at construction and resolved only inside get(), fresh
 * on every call.
 */
package io.foxtrot.android.sdk.internal;

import android.location.LocationManager;

import io.foxtrot.android.sdk.device.metrics.collectors.receivers.LocationProviderListener;
import io.foxtrot.android.sdk.state.ErrorStateDispatcher;
import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory for the object provided by a {@link LoggingBridge} method.
 *
 * @see LoggingBridge#provideListener(LocationManager, ErrorStateDispatcher, SettingsStore,
 *      LocationModeSource)
 */
public final class LocationListenerFactory implements Factory<LocationProviderListener> {
  private final LoggingBridge module;
  private final Provider<LocationManager> locationManagerProvider;
  /**
   * Source of the ErrorStateDispatcher; the field name differs from the type, but it feeds the
   * module's stateHolder parameter.
   */
  private final Provider<ErrorStateDispatcher> stateHolderProvider;
  private final Provider<SettingsStore> settingsStoreProvider;
  /**
   * Source of the LocationModeSource passed as the module's notifier argument.
   */
  private final Provider<LocationModeSource> notifierProvider;

  public LocationListenerFactory(
      LoggingBridge module,
      Provider<LocationManager> locationManagerProvider,
      Provider<ErrorStateDispatcher> stateHolderProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<LocationModeSource> notifierProvider) {
    // These checks apply only when Java assertions are enabled.
    assert module != null;
    this.module = module;
    assert locationManagerProvider != null;
    this.locationManagerProvider = locationManagerProvider;
    assert stateHolderProvider != null;
    this.stateHolderProvider = stateHolderProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert notifierProvider != null;
    this.notifierProvider = notifierProvider;
  }

  @Override
  public LocationProviderListener get() {
    // Each call resolves all four providers and asks the module again; a null listener is reported
    // as a NullPointerException with the message below rather than returned.
    return Preconditions.checkNotNull(
        module.provideListener(locationManagerProvider.get(),
                stateHolderProvider.get(), settingsStoreProvider.get(), notifierProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Same as the constructor, with the providers in the same order.
   */
  public static Factory<LocationProviderListener> create(
      LoggingBridge module,
      Provider<LocationManager> locationManagerProvider,
      Provider<ErrorStateDispatcher> stateHolderProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<LocationModeSource> notifierProvider) {
    return new LocationListenerFactory(
        module,
        locationManagerProvider,
        stateHolderProvider,
        settingsStoreProvider,
        notifierProvider);
  }
}
