/*
 * Dagger factory that builds the Play location client by passing the provided LocationConfig,
 * Context and ValueStore to LocationModule.providePlayLocationClient, and returns it as a
 * LocationConfigListener.
 */
package io.foxtrot.android.sdk.internal;

import android.content.Context;

import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory for the object provided by a {@link LocationModule} method.
 *
 * @see LocationModule#providePlayLocationClient(LocationConfig, Context, ValueStore)
 */
public final class PlayLocationClientFactory implements Factory<LocationConfigListener> {
  private final LocationModule module;
  private final Provider<LocationConfig> configProvider;
  private final Provider<Context> contextProvider;
  /**
   * Supplies the ValueStore that the module receives as stateStore.
   */
  private final Provider<ValueStore> settingsProvider;

  public PlayLocationClientFactory(
      LocationModule module,
      Provider<LocationConfig> configProvider,
      Provider<Context> contextProvider,
      Provider<ValueStore> settingsProvider) {
    // Enforced only when assertions are enabled.
    assert module != null;
    this.module = module;
    assert configProvider != null;
    this.configProvider = configProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public LocationConfigListener get() {
    // Every call resolves the three providers and calls the module again, which builds a new
    // GoogleApiClient each time; a null return becomes a NullPointerException with the message
    // below.
    return Preconditions.checkNotNull(
        module.providePlayLocationClient(configProvider.get(), contextProvider.get(),
                settingsProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Same inputs as the constructor, in the same order.
   */
  public static Factory<LocationConfigListener> create(
      LocationModule module,
      Provider<LocationConfig> configProvider,
      Provider<Context> contextProvider,
      Provider<ValueStore> settingsProvider) {
    return new PlayLocationClientFactory(module, configProvider, contextProvider, settingsProvider);
  }
}
