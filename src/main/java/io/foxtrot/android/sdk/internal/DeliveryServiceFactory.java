/*
 * Builds the RouteRepository by taking a client, the endpoint selection, a database executor, a
 * scheduled executor and a request timeout from their providers and passing all five to
 * SdkModule2.provideDeliveryService. create and the constructor only store the module and the
 * providers; the work happens in get, which throws if the module returns null.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DeliveryServiceFactory implements Factory<RouteRepository> {
  private final SdkModule2 module;
  private final Provider<ReportSender> clientProvider;
  private final Provider<Selection> endpointsProvider;
  private final Provider<DatabaseExecutor> policyProvider;
  private final Provider<ScheduledExecutor> executorProvider;
  private final Provider<RequestTimeout> timeoutProvider;

  /**
   * These asserts run only when the JVM has assertions enabled; otherwise a null provider is
   * stored and fails later, inside get.
   */
  public DeliveryServiceFactory(SdkModule2 module, Provider<ReportSender> clientProvider, Provider<Selection> endpointsProvider, Provider<DatabaseExecutor> policyProvider, Provider<ScheduledExecutor> executorProvider, Provider<RequestTimeout> timeoutProvider) {  
    assert module != null;
    this.module = module;
    assert clientProvider != null;
    this.clientProvider = clientProvider;
    assert endpointsProvider != null;
    this.endpointsProvider = endpointsProvider;
    assert policyProvider != null;
    this.policyProvider = policyProvider;
    assert executorProvider != null;
    this.executorProvider = executorProvider;
    assert timeoutProvider != null;
    this.timeoutProvider = timeoutProvider;
  }

  @Override
  public RouteRepository get() {  
    // All five providers are called on every get, left to right, including the DatabaseExecutor
    // provider, even though provideDeliveryService does not pass that value on to
    // RouteApiClient.create.
    return Preconditions.checkNotNull(
        module.provideDeliveryService(clientProvider.get(), endpointsProvider.get(), policyProvider.get(), executorProvider.get(), timeoutProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
  
  public static Factory<RouteRepository> create(SdkModule2 module, Provider<ReportSender> clientProvider, Provider<Selection> endpointsProvider, Provider<DatabaseExecutor> policyProvider, Provider<ScheduledExecutor> executorProvider, Provider<RequestTimeout> timeoutProvider) {  
    return new DeliveryServiceFactory(module, clientProvider, endpointsProvider, policyProvider, executorProvider, timeoutProvider);
  }
}
