/*
 * Produces the StatusUpdater by taking a client, the endpoint selection, the main single-thread
 * scheduled executor and the request timeout from their providers and passing them to
 * SdkModule2.provideRouteService. create only wraps the constructor, and get does the work,
 * throwing if the module returns null.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RouteServiceFactory implements Factory<StatusUpdater> {
  private final SdkModule2 module;
  private final Provider<ReportSender> clientProvider;
  private final Provider<Selection> endpointsProvider;
  private final Provider<ScheduledExecutor> executorProvider;
  private final Provider<RequestTimeout> timeoutProvider;

  /**
   * The asserts guard against null providers only when assertions are enabled; otherwise a null is
   * stored and fails later in get.
   */
  public RouteServiceFactory(SdkModule2 module, Provider<ReportSender> clientProvider, Provider<Selection> endpointsProvider, Provider<ScheduledExecutor> executorProvider, Provider<RequestTimeout> timeoutProvider) {  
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
  public StatusUpdater get() {  
    // Each call resolves the four providers again and calls the module, so any reuse of one
    // instance has to come from outside this class.
    return Preconditions.checkNotNull(
        module.provideRouteService(clientProvider.get(), endpointsProvider.get(), executorProvider.get(), timeoutProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
  
  public static Factory<StatusUpdater> create(SdkModule2 module, Provider<ReportSender> clientProvider, Provider<Selection> endpointsProvider, Provider<ScheduledExecutor> executorProvider, Provider<RequestTimeout> timeoutProvider) {  
    return new RouteServiceFactory(module, clientProvider, endpointsProvider, executorProvider, timeoutProvider);
  }
}
