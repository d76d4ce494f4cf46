/*
 * Builds a RouteActivityController on each get by taking one instance from each of eight providers
 * and passing them, in a fixed order, to ServiceModule.createSync. It holds only the module and
 * the providers, so each call creates a new result through the module. A null result from the
 * module becomes an exception instead of being returned.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SessionFactory implements Factory<RouteActivityController> {
  /**
   * Module whose createSync builds the controller; the same ServiceModule type also backs the
   * event and snapshot factories.
   */
  private final ServiceModule module;

  private final Provider<ConfigHolder> configHolderProvider;

  private final Provider<RouteSyncer> routeSyncerProvider;

  private final Provider<Selection> selectionProvider;

  /**
   * Supplies the TemporalRouteMetaStore, the interface that FlowTemporalRouteMetaStore implements.
   */
  private final Provider<TemporalRouteMetaStore> temporalRouteMetaStoreProvider;

  private final Provider<ErrorHandler> errorHandlerProvider;

  private final Provider<ScheduledExecutor> scheduledExecutorProvider;

  private final Provider<Logger> loggerProvider;

  /**
   * Supplies the FlowRouteStore, which is passed last to createSync, just as RouteSnapshotFactory
   * passes one last to createSnapshot.
   */
  private final Provider<FlowRouteStore> flowRouteStoreProvider;

  public SessionFactory(
      ServiceModule module,
      Provider<ConfigHolder> configHolderProvider,
      Provider<RouteSyncer> routeSyncerProvider,
      Provider<Selection> selectionProvider,
      Provider<TemporalRouteMetaStore> temporalRouteMetaStoreProvider,
      Provider<ErrorHandler> errorHandlerProvider,
      Provider<ScheduledExecutor> scheduledExecutorProvider,
      Provider<Logger> loggerProvider,
      Provider<FlowRouteStore> flowRouteStoreProvider) {
    // Each check runs only when Java assertions are enabled. In a normal run a null provider is
    // stored and fails later, inside provideSession.
    assert module != null;
    this.module = module;
    assert configHolderProvider != null;
    this.configHolderProvider = configHolderProvider;
    assert routeSyncerProvider != null;
    this.routeSyncerProvider = routeSyncerProvider;
    assert selectionProvider != null;
    this.selectionProvider = selectionProvider;
    assert temporalRouteMetaStoreProvider != null;
    this.temporalRouteMetaStoreProvider = temporalRouteMetaStoreProvider;
    assert errorHandlerProvider != null;
    this.errorHandlerProvider = errorHandlerProvider;
    assert scheduledExecutorProvider != null;
    this.scheduledExecutorProvider = scheduledExecutorProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
    assert flowRouteStoreProvider != null;
    this.flowRouteStoreProvider = flowRouteStoreProvider;
  }

  @Override
  public RouteActivityController get() {
    // Delegates to provideSession, so every get repeats the provider lookups and the module call.
    return provideSession();
  }

  public RouteActivityController provideSession() {
    // Arguments must follow the parameter order of createSync: config holder, syncer, selection,
    // temporal route meta store, error handler, scheduled executor, logger, route store.
    return Preconditions.checkNotNull(module.createSync(
        configHolderProvider.get(),
        routeSyncerProvider.get(),
        selectionProvider.get(),
        temporalRouteMetaStoreProvider.get(),
        errorHandlerProvider.get(),
        scheduledExecutorProvider.get(),
        loggerProvider.get(),
        flowRouteStoreProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point that does the same as the constructor, returning the instance typed as
   * Factory.
   */
  public static Factory<RouteActivityController> create(ServiceModule module,
                                                        Provider<ConfigHolder> configHolderProvider,
                                                        Provider<RouteSyncer> routeSyncerProvider,
                                                        Provider<Selection> selectionProvider,
                                                        Provider<TemporalRouteMetaStore> temporalRouteMetaStoreProvider,
                                                        Provider<ErrorHandler> errorHandlerProvider,
                                                        Provider<ScheduledExecutor> scheduledExecutorProvider,
                                                        Provider<Logger> loggerProvider,
                                                        Provider<FlowRouteStore> flowRouteStoreProvider) {
    return new SessionFactory(module, configHolderProvider, routeSyncerProvider, selectionProvider, temporalRouteMetaStoreProvider, errorHandlerProvider, scheduledExecutorProvider, loggerProvider, flowRouteStoreProvider);
  }
}
