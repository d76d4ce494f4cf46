/*
 * Supplies the ReportSender by taking an Android Context and a Logger from their providers and
 * passing both to SdkModule2.provideServiceClient. The module creates the client through
 * VolleyRouteClient.create, and get throws if the result is null.
 */
package io.foxtrot.android.sdk.internal;

import android.content.Context;

import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ServiceClientFactory implements Factory<ReportSender> {
  private final SdkModule2 module;
  private final Provider<Context> contextProvider;
  private final Provider<Logger> optionsProvider;

  public ServiceClientFactory(SdkModule2 module, Provider<Context> contextProvider, Provider<Logger> optionsProvider) {  
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert optionsProvider != null;
    this.optionsProvider = optionsProvider;
  }

  @Override
  public ReportSender get() {  
    // Both providers are asked again on every get, and the module creates a new client each time;
    // this class caches nothing.
    return Preconditions.checkNotNull(
        module.provideServiceClient(contextProvider.get(), optionsProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
  
  public static Factory<ReportSender> create(SdkModule2 module, Provider<Context> contextProvider, Provider<Logger> optionsProvider) {  
    return new ServiceClientFactory(module, contextProvider, optionsProvider);
  }
}
