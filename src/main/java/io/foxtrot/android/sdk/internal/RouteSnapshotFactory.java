/*
 * Builds a RouteSnapshotRepository on each get. It takes one instance from each of eight providers
 * and passes them, in a fixed order, to ServiceModule.createSnapshot. Nothing is cached here, so
 * whether callers share one repository depends on the module and the providers. A null repository
 * from the module becomes an exception rather than being returned.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.route.snapshot.RouteSnapshotRepository;
import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RouteSnapshotFactory implements Factory<RouteSnapshotRepository> {
  private final ServiceModule module;

  /**
   * IgnoredRouteFilter is the interface FlowRouteSnapshotStore implements; this provider supplies
   * whichever instance the graph binds, and it goes to the module first.
   */
  private final Provider<IgnoredRouteFilter> ignoredRouteFilterProvider;

  private final Provider<ScheduledExecutor> scheduledExecutorProvider;

  private final Provider<PendingOperationRepository> pendingOperationRepositoryProvider;

  private final Provider<LocationStore> locationStoreProvider;

  private final Provider<Broadcaster> broadcasterProvider;

  private final Provider<RouteSyncer> routeSyncerProvider;

  /**
   * Supplies the DatabaseExecutor, the DBFlow transaction interface that TransactionRunner
   * implements.
   */
  private final Provider<DatabaseExecutor> databaseExecutorProvider;

  /**
   * Supplies the route store, which the module receives as its last argument.
   */
  private final Provider<FlowRouteStore> flowRouteStoreProvider;

  /**
   * Stores the module and the eight providers; nothing is requested from them until get.
   */
  public RouteSnapshotFactory(ServiceModule module,
                              Provider<IgnoredRouteFilter> ignoredRouteFilterProvider,
                              Provider<ScheduledExecutor> scheduledExecutorProvider,
                              Provider<PendingOperationRepository> pendingOperationRepositoryProvider,
                              Provider<LocationStore> locationStoreProvider,
                              Provider<Broadcaster> broadcasterProvider,
                              Provider<RouteSyncer> routeSyncerProvider,
                              Provider<DatabaseExecutor> databaseExecutorProvider,
                              Provider<FlowRouteStore> flowRouteStoreProvider) {
    // Each check runs only when Java assertions are enabled. In a normal run a null provider is
    // stored and fails only when get calls it.
    assert module != null;
    this.module = module;
    assert ignoredRouteFilterProvider != null;
    this.ignoredRouteFilterProvider = ignoredRouteFilterProvider;
    assert scheduledExecutorProvider != null;
    this.scheduledExecutorProvider = scheduledExecutorProvider;
    assert pendingOperationRepositoryProvider != null;
    this.pendingOperationRepositoryProvider = pendingOperationRepositoryProvider;
    assert locationStoreProvider != null;
    this.locationStoreProvider = locationStoreProvider;
    assert broadcasterProvider != null;
    this.broadcasterProvider = broadcasterProvider;
    assert routeSyncerProvider != null;
    this.routeSyncerProvider = routeSyncerProvider;
    assert databaseExecutorProvider != null;
    this.databaseExecutorProvider = databaseExecutorProvider;
    assert flowRouteStoreProvider != null;
    this.flowRouteStoreProvider = flowRouteStoreProvider;
  }

  @Override
  public RouteSnapshotRepository get() {
    // Delegates to provideRouteSnapshot, so each call returns whatever the module creates for that
    // call.
    return provideRouteSnapshot();
  }

  public RouteSnapshotRepository provideRouteSnapshot() {
    // Argument order must match the parameters of createSnapshot: filter, scheduled executor,
    // pending operations, location store, broadcaster, syncer, database executor, route store.
    // Every provider is asked for a value on each call.
    return Preconditions.checkNotNull(module.createSnapshot(
        ignoredRouteFilterProvider.get(),
        scheduledExecutorProvider.get(),
        pendingOperationRepositoryProvider.get(),
        locationStoreProvider.get(),
        broadcasterProvider.get(),
        routeSyncerProvider.get(),
        databaseExecutorProvider.get(),
        flowRouteStoreProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point that does the same as the constructor, typed as Factory so callers depend
   * only on get.
   */
  public static Factory<RouteSnapshotRepository> create(ServiceModule module,
                                                        Provider<IgnoredRouteFilter> ignoredRouteFilterProvider,
                                                        Provider<ScheduledExecutor> scheduledExecutorProvider,
                                                        Provider<PendingOperationRepository> pendingOperationRepositoryProvider,
                                                        Provider<LocationStore> locationStoreProvider,
                                                        Provider<Broadcaster> broadcasterProvider,
                                                        Provider<RouteSyncer> routeSyncerProvider,
                                                        Provider<DatabaseExecutor> databaseExecutorProvider,
                                                        Provider<FlowRouteStore> flowRouteStoreProvider) {
    return new RouteSnapshotFactory(module, ignoredRouteFilterProvider, scheduledExecutorProvider, pendingOperationRepositoryProvider, locationStoreProvider, broadcasterProvider, routeSyncerProvider, databaseExecutorProvider, flowRouteStoreProvider);
  }
}
