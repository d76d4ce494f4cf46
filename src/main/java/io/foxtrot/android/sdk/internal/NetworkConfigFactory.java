/*
 * Supplies the RequestTimeout by passing the ConfigHolder from its provider to
 * SdkModule2.provideNetworkConfig, and throws if the module returns null.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkConfigFactory implements Factory<RequestTimeout> {
  private final SdkModule2 module;
  private final Provider<ConfigHolder> configProvider;

  public NetworkConfigFactory(SdkModule2 module, Provider<ConfigHolder> configProvider) {  
    assert module != null;
    this.module = module;
    assert configProvider != null;
    this.configProvider = configProvider;
  }

  @Override
  public RequestTimeout get() {  
    // The config is fetched and the module is called again on each get; this class keeps no
    // result.
    return Preconditions.checkNotNull(
        module.provideNetworkConfig(configProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
  
  public static Factory<RequestTimeout> create(SdkModule2 module, Provider<ConfigHolder> configProvider) {  
    return new NetworkConfigFactory(module, configProvider);
  }
}
