/*
 * Supplies a LocationStore. get() takes a Context from contextProvider and calls
 * ProviderModule.provideClockSource, which returns SqliteLocationStore.create(context).
 * createFactory wraps the constructor for callers that want the Factory type.
 */
package io.foxtrot.android.sdk.internal;

import android.content.Context;

import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ClockSourceFactory implements Factory<LocationStore> {
  private final ProviderModule module;

  private final Provider<Context> contextProvider;

  public ClockSourceFactory(ProviderModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public LocationStore get() {
    // Preconditions.checkNotNull turns a null store into a NullPointerException carrying the
    // message below.
    return Preconditions.checkNotNull(
        module.provideClockSource(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LocationStore> createFactory(ProviderModule module, Provider<Context> contextProvider) {
    return new ClockSourceFactory(module, contextProvider);
  }
}
