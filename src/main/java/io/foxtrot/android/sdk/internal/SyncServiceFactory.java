/*
 * Produces the DataSyncApi by taking a client, the endpoint selection, the main single-thread
 * scheduled executor and the request timeout from their providers and passing them to
 * SdkModule2.provideSyncService. create only wraps the constructor, and get does the work,
 * throwing if the module returns null.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SyncServiceFactory implements Factory<DataSyncApi> {
  private final SdkModule2 module;
  private final Provider<ReportSender> clientProvider;
  private final Provider<Selection> endpointsProvider;
  private final Provider<ScheduledExecutor> executorProvider;
  private final Provider<RequestTimeout> timeoutProvider;

  /**
   * The asserts check the arguments only when assertions are enabled; with them off, a null
   * provider is stored and fails later in get.
   */
  public SyncServiceFactory(SdkModule2 module, Provider<ReportSender> clientProvider, Provider<Selection> endpointsProvider, Provider<ScheduledExecutor> executorProvider, Provider<RequestTimeout> timeoutProvider) {  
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
  public DataSyncApi get() {  
    // All four providers are resolved again on every call, and a null from the module becomes an
    // exception with the message below.
    return Preconditions.checkNotNull(
        module.provideSyncService(clientProvider.get(), endpointsProvider.get(), executorProvider.get(), timeoutProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
  
  public static Factory<DataSyncApi> create(SdkModule2 module, Provider<ReportSender> clientProvider, Provider<Selection> endpointsProvider, Provider<ScheduledExecutor> executorProvider, Provider<RequestTimeout> timeoutProvider) {  
    return new SyncServiceFactory(module, clientProvider, endpointsProvider, executorProvider, timeoutProvider);
  }
}
