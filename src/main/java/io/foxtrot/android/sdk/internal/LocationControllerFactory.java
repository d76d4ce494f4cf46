/*
 * Dagger factory that resolves eight dependencies from their providers and hands them to
 * LocationModule.provideLocationController, exposing the result as an ApiClient. The constructor
 * only stores the providers; nothing is resolved until get(), and each get() resolves every
 * provider again and calls the module anew.
 */
package io.foxtrot.android.sdk.internal;

import android.content.Context;
import android.location.LocationManager;

import io.foxtrot.android.sdk.device.metrics.collectors.receivers.LocationProviderListener;
import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory for the object provided by a {@link LocationModule} method.
 *
 * @see LocationModule#provideLocationController(LocationManager, Broadcaster, Selection, Context,
 *      LocationConfigListener, LocationConfig, Logger, LocationProviderListener)
 */
public final class LocationControllerFactory implements Factory<ApiClient> {
  private final LocationModule module;
  private final Provider<LocationManager> locationManagerProvider;
  private final Provider<Broadcaster> broadcasterProvider;
  private final Provider<Selection> selectionProvider;
  private final Provider<Context> contextProvider;
  /**
   * Supplies the LocationConfigListener that the module passes on as the Play client.
   */
  private final Provider<LocationConfigListener> playClientProvider;
  private final Provider<LocationConfig> configProvider;
  private final Provider<Logger> loggerProvider;
  private final Provider<LocationProviderListener> listenerProvider;

  public LocationControllerFactory(
      LocationModule module,
      Provider<LocationManager> locationManagerProvider,
      Provider<Broadcaster> broadcasterProvider,
      Provider<Selection> selectionProvider,
      Provider<Context> contextProvider,
      Provider<LocationConfigListener> playClientProvider,
      Provider<LocationConfig> configProvider,
      Provider<Logger> loggerProvider,
      Provider<LocationProviderListener> listenerProvider) {
    // Asserts are active only with assertions enabled, so in normal runs a null provider is not
    // rejected here but fails on the first get().
    assert module != null;
    this.module = module;
    assert locationManagerProvider != null;
    this.locationManagerProvider = locationManagerProvider;
    assert broadcasterProvider != null;
    this.broadcasterProvider = broadcasterProvider;
    assert selectionProvider != null;
    this.selectionProvider = selectionProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert playClientProvider != null;
    this.playClientProvider = playClientProvider;
    assert configProvider != null;
    this.configProvider = configProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
    assert listenerProvider != null;
    this.listenerProvider = listenerProvider;
  }

  @Override
  public ApiClient get() {
    // Arguments are evaluated left to right and passed in the module method's parameter order:
    // location manager, broadcaster, selection, context, Play client, config, logger, provider
    // listener. A null result is turned into a NullPointerException with the message below instead
    // of being returned.
    return Preconditions.checkNotNull(
        module.provideLocationController(locationManagerProvider.get(),
                broadcasterProvider.get(), selectionProvider.get(), contextProvider.get(),
                playClientProvider.get(), configProvider.get(), loggerProvider.get(),
                listenerProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point used in place of the constructor; it takes the same providers in the same
   * order and adds no checks of its own.
   */
  public static Factory<ApiClient> create(
      LocationModule module,
      Provider<LocationManager> locationManagerProvider,
      Provider<Broadcaster> broadcasterProvider,
      Provider<Selection> selectionProvider,
      Provider<Context> contextProvider,
      Provider<LocationConfigListener> playClientProvider,
      Provider<LocationConfig> configProvider,
      Provider<Logger> loggerProvider,
      Provider<LocationProviderListener> listenerProvider) {
    return new LocationControllerFactory(
        module,
        locationManagerProvider,
        broadcasterProvider,
        selectionProvider,
        contextProvider,
        playClientProvider,
        configProvider,
        loggerProvider,
        listenerProvider);
  }
}
