/*
 * Supplies the Selection of API endpoints by taking a ConfigHolder from its provider and passing
 * it to SdkModule2.provideApiEndpoints, throwing if the module returns null.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApiEndpointsFactory implements Factory<Selection> {
  private final SdkModule2 module;
  private final Provider<ConfigHolder> configProvider;

  public ApiEndpointsFactory(SdkModule2 module, Provider<ConfigHolder> configProvider) {  
    assert module != null;
    this.module = module;
    assert configProvider != null;
    this.configProvider = configProvider;
  }

  @Override
  public Selection get() {  
    // Each get() fetches the config and calls the module again, so nothing is cached at this
    // level.
    return Preconditions.checkNotNull(
        module.provideApiEndpoints(configProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
  
  public static Factory<Selection> create(SdkModule2 module, Provider<ConfigHolder> configProvider) {  
    return new ApiEndpointsFactory(module, configProvider);
  }
}
