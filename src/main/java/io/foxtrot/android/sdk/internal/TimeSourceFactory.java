/*
 * Supplies a SettingsStore. get() passes a Context from contextProvider to
 * ProviderModule.provideTimeSource, which returns UserSettings.create(context). createFactory only
 * forwards to the constructor.
 */
package io.foxtrot.android.sdk.internal;

import android.content.Context;

import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TimeSourceFactory implements Factory<SettingsStore> {
  private final ProviderModule module;

  private final Provider<Context> contextProvider;

  public TimeSourceFactory(ProviderModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public SettingsStore get() {
    // A null from the module throws NullPointerException with the message below instead of being
    // returned.
    return Preconditions.checkNotNull(
        module.provideTimeSource(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SettingsStore> createFactory(ProviderModule module, Provider<Context> contextProvider) {
    return new TimeSourceFactory(module, contextProvider);
  }
}
