/*
 * A Dagger Factory that builds the OperationHandlerFactory by passing twelve provided dependencies
 * to ServiceModule2.provideRouteHandler. The constructor stores the module and each provider.
 * Every get() or provide() call takes one value from each provider in the module's parameter
 * order, calls the module again and rejects a null result. The static flag decides whether the
 * constructor rejects null arguments.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.route.snapshot.RouteSnapshotSyncNotifier;
import io.foxtrot.android.sdk.state.RouteStateDispatcher;
import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvideRouteHandlerFactory implements Factory<OperationHandlerFactory> {
  private static final boolean $assertionsDisabled;
  private final ServiceModule2 module;
  private final Provider<DatabaseExecutor> databaseProvider;
  private final Provider<FlowRouteStore> deliveryProvider;
  private final Provider<RouteSyncer> routerProvider;
  /**
   * Supplies the DriverRouteService<DeviceInfo>, which is passed as the module's
   * driverRouteService argument.
   */
  private final Provider<DriverRouteService<DeviceInfo>> pendingProvider;
  /**
   * Supplies the RouteRepository that the module receives as remoteClient.
   */
  private final Provider<RouteRepository> remoteProvider;
  private final Provider<RouteStateDispatcher> stateDispatcherProvider;
  private final Provider<ScheduledExecutor> executorProvider;
  /**
   * Supplies the DataSyncApi that the module receives as routeSyncClient.
   */
  private final Provider<DataSyncApi> routeProvider;
  private final Provider<SyncService> syncServiceProvider;
  private final Provider<TemporalRouteMetaStore> metaProvider;
  private final Provider<RouteSnapshotSyncNotifier> snapshotProvider;
  private final Provider<IgnoredRouteFilter> ignoredRouteFilterProvider;

  public OperationHandlerFactory get() {
    return provide();
  }

  public ProvideRouteHandlerFactory(ServiceModule2 module, Provider<DatabaseExecutor> databaseProvider, Provider<FlowRouteStore> deliveryProvider, Provider<RouteSyncer> routerProvider, Provider<DriverRouteService<DeviceInfo>> pendingProvider, Provider<RouteRepository> remoteProvider, Provider<RouteStateDispatcher> stateDispatcherProvider, Provider<ScheduledExecutor> executorProvider, Provider<DataSyncApi> routeProvider, Provider<SyncService> syncServiceProvider, Provider<TemporalRouteMetaStore> metaProvider, Provider<RouteSnapshotSyncNotifier> snapshotProvider, Provider<IgnoredRouteFilter> ignoredRouteFilterProvider) {
    // With z true, each condition passes immediately, so all thirteen arguments are stored and the
    // constructor returns without throwing.
    boolean z = $assertionsDisabled;
    if (z || module != null) {
      this.module = module;
      if (z || databaseProvider != null) {
        this.databaseProvider = databaseProvider;
        if (z || deliveryProvider != null) {
          this.deliveryProvider = deliveryProvider;
          if (z || routerProvider != null) {
            this.routerProvider = routerProvider;
            if (z || pendingProvider != null) {
              this.pendingProvider = pendingProvider;
              if (z || remoteProvider != null) {
                this.remoteProvider = remoteProvider;
                if (z || stateDispatcherProvider != null) {
                  this.stateDispatcherProvider = stateDispatcherProvider;
                  if (z || executorProvider != null) {
                    this.executorProvider = executorProvider;
                    if (z || routeProvider != null) {
                      this.routeProvider = routeProvider;
                      if (z || syncServiceProvider != null) {
                        this.syncServiceProvider = syncServiceProvider;
                        if (z || metaProvider != null) {
                          this.metaProvider = metaProvider;
                          // This inverted test throws only when z is false and snapshotProvider is
                          // null, which matches the other checks.
                          if (!z && snapshotProvider == null) {
                            throw new AssertionError();
                          }
                          this.snapshotProvider = snapshotProvider;
                          if (z || ignoredRouteFilterProvider != null) {
                            this.ignoredRouteFilterProvider = ignoredRouteFilterProvider;
                            return;
                          }
                          throw new AssertionError();
                        }
                        throw new AssertionError();
                      }
                      throw new AssertionError();
                    }
                    throw new AssertionError();
                  }
                  throw new AssertionError();
                }
                throw new AssertionError();
              }
              throw new AssertionError();
            }
            throw new AssertionError();
          }
          throw new AssertionError();
        }
        throw new AssertionError();
      }
      throw new AssertionError();
    }
    throw new AssertionError();
  }

  public OperationHandlerFactory provide() {
    // The order is database, delivery records, router, driver route service, route repository,
    // state dispatcher, executor, sync client, sync service, meta store, snapshot notifier,
    // ignored-route filter. It must match provideRouteHandler's parameters. A null from the module
    // raises a NullPointerException with the quoted message.
    return (OperationHandlerFactory) Preconditions.checkNotNull(this.module.provideRouteHandler(this.databaseProvider.get(), this.deliveryProvider.get(), this.routerProvider.get(), this.pendingProvider.get(), this.remoteProvider.get(), this.stateDispatcherProvider.get(), this.executorProvider.get(), this.routeProvider.get(), this.syncServiceProvider.get(), this.metaProvider.get(), this.snapshotProvider.get(), this.ignoredRouteFilterProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static shorthand for the constructor, with the same checks.
   */
  public static Factory<OperationHandlerFactory> create(ServiceModule2 module, Provider<DatabaseExecutor> databaseProvider, Provider<FlowRouteStore> deliveryProvider, Provider<RouteSyncer> routerProvider, Provider<DriverRouteService<DeviceInfo>> pendingProvider, Provider<RouteRepository> remoteProvider, Provider<RouteStateDispatcher> stateDispatcherProvider, Provider<ScheduledExecutor> executorProvider, Provider<DataSyncApi> routeProvider, Provider<SyncService> syncServiceProvider, Provider<TemporalRouteMetaStore> metaProvider, Provider<RouteSnapshotSyncNotifier> snapshotProvider, Provider<IgnoredRouteFilter> ignoredRouteFilterProvider) {
    return new ProvideRouteHandlerFactory(module, databaseProvider, deliveryProvider, routerProvider, pendingProvider, remoteProvider, stateDispatcherProvider, executorProvider, routeProvider, syncServiceProvider, metaProvider, snapshotProvider, ignoredRouteFilterProvider);
  }

  static {
    // Setting the flag to true turns off the constructor's null checks.
    $assertionsDisabled = true;
  }
}
