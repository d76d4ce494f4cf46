/*
 * Dagger factory that builds a LocationConfig by passing the current ConfigHolder from its
 * provider to LocationModule.provideLocationConfig.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory for the object provided by a {@link LocationModule} method.
 *
 * @see LocationModule#provideLocationConfig(ConfigHolder)
 */
public final class LocationConfigFactory implements Factory<LocationConfig> {

  private final LocationModule module;
  private final Provider<ConfigHolder> settingsProvider;

  public LocationConfigFactory(
      LocationModule module, Provider<ConfigHolder> settingsProvider) {
    // These assert checks run only when Java assertions are enabled; otherwise a null argument is
    // stored and fails later in get().
    assert module != null;
    this.module = module;
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public LocationConfig get() {
    // Nothing is cached here: each get() fetches a ConfigHolder and parses it again, and a null
    // result throws a NullPointerException carrying the message below.
    return Preconditions.checkNotNull(
        module.provideLocationConfig(settingsProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LocationConfig> create(
      LocationModule module, Provider<ConfigHolder> locationModelProvider) {
    return new LocationConfigFactory(module, locationModelProvider);
  }
}
