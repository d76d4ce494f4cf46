/*
 * Supplies a DeviceMetricStore. get() passes a Context from contextProvider to
 * ProviderModule.provideSettings, which returns FlowDeviceMetricStore.create(context).
 * createFactory simply forwards to the constructor.
 */
package io.foxtrot.android.sdk.internal;

import android.content.Context;

import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SettingsFactory implements Factory<DeviceMetricStore> {
  private final ProviderModule module;

  private final Provider<Context> contextProvider;

  public SettingsFactory(ProviderModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public DeviceMetricStore get() {
    // checkNotNull rejects a null store with NullPointerException and the message below.
    return Preconditions.checkNotNull(
        module.provideSettings(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DeviceMetricStore> createFactory(ProviderModule module, Provider<Context> contextProvider) {
    return new SettingsFactory(module, contextProvider);
  }
}
