/*
 * Supplies a SequenceSource. get() hands a Context from contextProvider to
 * ProviderModule.provideNetworkMonitor, which returns
 * SharedPreferencesSequenceSource.create(context). createFactory only forwards to the constructor.
 */
package io.foxtrot.android.sdk.internal;

import android.content.Context;

import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkMonitorFactory implements Factory<SequenceSource> {
  private final ProviderModule module;

  private final Provider<Context> contextProvider;

  public NetworkMonitorFactory(ProviderModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public SequenceSource get() {
    // The module is consulted on every call, and a null result throws NullPointerException.
    return Preconditions.checkNotNull(
        module.provideNetworkMonitor(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SequenceSource> createFactory(ProviderModule module, Provider<Context> contextProvider) {
    return new NetworkMonitorFactory(module, contextProvider);
  }
}
