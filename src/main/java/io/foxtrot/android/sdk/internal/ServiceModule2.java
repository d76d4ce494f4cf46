/*
 * Builds the operation pipeline objects. Each method passes its injected dependencies to a static
 * create method and returns the result, marked @Singleton. The router depends on the
 * OperationFactory, the route handler depends on the router, and the consumer source depends on
 * the route handler.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.route.snapshot.RouteSnapshotSyncNotifier;
import io.foxtrot.android.sdk.state.ConnectivityChecker;
import io.foxtrot.android.sdk.state.RouteStateDispatcher;
import io.foxtrot.android.sdk.state.StateChangeNotifier;

import javax.inject.Named;
import javax.inject.Singleton;

public class ServiceModule2 {

  /**
   * The executor argument is the one qualified as "main-single-thread-executor"; the same
   * qualifier selects the consumer's executor.
   */
  @Singleton public OperationHandlerFactory provideRouteHandler(
      DatabaseExecutor database,
      FlowRouteStore deliveryRecords,
      RouteSyncer opRouter,
      DriverRouteService<DeviceInfo> driverRouteService,
      RouteRepository remoteClient,
      RouteStateDispatcher stateEmitter,
      @Named("main-single-thread-executor") ScheduledExecutor executor,
      DataSyncApi routeSyncClient,
      SyncService syncService,
      TemporalRouteMetaStore metaStore,
      RouteSnapshotSyncNotifier snapshotSyncNotifier,
      IgnoredRouteFilter ignoredRouteFilter) {

    return OperationHandlerFactoryImpl.create(database, deliveryRecords, opRouter,
        driverRouteService,
        remoteClient, stateEmitter, executor, routeSyncClient, syncService, metaStore,
            snapshotSyncNotifier, ignoredRouteFilter);
  }

  /**
   * The returned OperationFactory wraps the given SequenceSource through
   * PendingOperationFactory.create.
   */
  @Singleton public OperationFactory provideSequenceSource(SequenceSource sequenceSource) {
    return PendingOperationFactory.create(sequenceSource);
  }

  @Singleton public RouteSyncer provideOperationRouter(
      DatabaseExecutor database,
      PendingOperationRepository pendingStore,
      OperationFactory sequenceSource,
      FlowRouteStore deliveryRecords,
      Broadcaster broadcaster,
      StateChangeNotifier stateChangeNotifier) {

    return DefaultRouteSyncer.create(database, pendingStore, sequenceSource, deliveryRecords,
        broadcaster, stateChangeNotifier);
  }

  @Singleton
  public NetworkOperationConsumerController provideOperationConsumer(
      PendingOperationRepository pendingStore,
      DatabaseExecutor database,
      @Named("main-single-thread-executor") ScheduledExecutor executor,
      ErrorHandler errorHandler,
      ConfigHolder configHolder,
      Broadcaster broadcaster, StateChangeNotifier stateChangeNotifier,
      ConnectivityChecker connectivityChecker,
      Logger logger,
      Selection dropCollector,
      FlowRouteStore deliveryRecords) {

    // The operation config is read from the holder once, here, and the controller receives the
    // resulting OperationConfig rather than the holder.
    final OperationConfig config = DefaultNetworkOperationConsumerController.readConfig(configHolder);

    return DefaultNetworkOperationConsumerController.create(pendingStore, database,
        executor, errorHandler, config,
        broadcaster, stateChangeNotifier, connectivityChecker, logger,
            dropCollector, deliveryRecords);
  }

  /**
   * The source is bound under the name "route-operation-consumer-source", so injection points must
   * request that qualifier.
   */
  @Singleton @Named("route-operation-consumer-source")
  public OperationSource provideRouteOperationConsumerSource(OperationHandlerFactory routeHandler) {
    return RouteOperationSource.create(routeHandler);
  }
}
