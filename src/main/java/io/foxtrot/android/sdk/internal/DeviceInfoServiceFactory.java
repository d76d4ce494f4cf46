/*
 * Produces the DriverRouteService for DeviceInfo by taking a client, the endpoint selection, the
 * main single-thread scheduled executor and the request timeout from their providers and passing
 * them to SdkModule2.provideDeviceInfoService. create only wraps the constructor, and get does the
 * work, throwing when the module returns null.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DeviceInfoServiceFactory implements Factory<DriverRouteService<DeviceInfo>> {
  private final SdkModule2 module;
  private final Provider<ReportSender> clientProvider;
  private final Provider<Selection> endpointsProvider;
  private final Provider<ScheduledExecutor> executorProvider;
  private final Provider<RequestTimeout> timeoutProvider;

  /**
   * The null checks are asserts, so they act only when assertions are enabled; with them off, a
   * null provider is stored and fails later in get.
   */
  public DeviceInfoServiceFactory(SdkModule2 module, Provider<ReportSender> clientProvider, Provider<Selection> endpointsProvider, Provider<ScheduledExecutor> executorProvider, Provider<RequestTimeout> timeoutProvider) {  
    assert module != null;
    this.module = module;
    assert clientProvider != null;
    this.clientProvider = clientProvider;
    assert endpointsProvider != null;
    this.endpointsProvider = endpointsProvider;
    assert executorProvider != null;
    this.executorProvider = executorProvider;
    assert timeoutProvider != null;
    this.timeoutProvider = timeoutProvider;
  }

  @Override
  public DriverRouteService<DeviceInfo> get() {  
    // Every call resolves all four providers again and asks the module for a service; no instance
    // is cached in this class.
    return Preconditions.checkNotNull(
        module.provideDeviceInfoService(clientProvider.get(), endpointsProvider.get(), executorProvider.get(), timeoutProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
  
  public static Factory<DriverRouteService<DeviceInfo>> create(SdkModule2 module, Provider<ReportSender> clientProvider, Provider<Selection> endpointsProvider, Provider<ScheduledExecutor> executorProvider, Provider<RequestTimeout> timeoutProvider) {  
    return new DeviceInfoServiceFactory(module, clientProvider, endpointsProvider, executorProvider, timeoutProvider);
  }
}
