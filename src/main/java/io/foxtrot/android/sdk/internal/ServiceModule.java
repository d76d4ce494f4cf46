/*
 * Builds the service singletons from their dependencies. Each method takes what one component
 * needs and hands it to that component's static create method, then returns the result as the
 * interface the rest of the program asks for. Several components read their settings from the
 * ConfigHolder through their own parseConfig before they are built. Most of them share the
 * executor named "main-single-thread-executor", so their scheduled work runs on one thread.
 * createScheduler takes as inputs the types returned by createJobGraph, createMetrics, createSync
 * and createDeviceInfo, so those must be resolvable before it can be built.
 */
package io.foxtrot.android.sdk.internal;

import android.content.Context;

import io.foxtrot.android.sdk.BackgroundHandlerThread;
import io.foxtrot.android.sdk.device.DeviceInfoProvider;
import io.foxtrot.android.sdk.device.StartMetricRecordingReceiver;
import io.foxtrot.android.sdk.device.WakeLockController;
import io.foxtrot.android.sdk.device.WakeLockManager;
import io.foxtrot.android.sdk.device.metrics.DeviceEventsUploader;
import io.foxtrot.android.sdk.device.metrics.MetricsRecorder;
import io.foxtrot.android.sdk.events.EventBuffer;
import io.foxtrot.android.sdk.events.EventSink;
import io.foxtrot.android.sdk.events.EventStore;
import io.foxtrot.android.sdk.route.snapshot.RouteSnapshotRepository;
import io.foxtrot.android.sdk.route.snapshot.RouteSnapshotRepositoryImpl;
import io.foxtrot.android.sdk.state.ConnectivityChecker;
import io.foxtrot.android.sdk.state.ErrorStateDispatcher;
import io.foxtrot.android.sdk.state.RouteStateDispatcher;
import io.foxtrot.android.sdk.state.RouteSyncListener;

import javax.inject.Named;
import javax.inject.Singleton;

/**
 * Every method is marked Singleton, so within one injector each interface resolves to one
 * instance, and components that take the same type, such as RouteSyncer or FlowRouteStore, share
 * that instance.
 */
public class ServiceModule {

    /**
     * The shutdown handler gets both the main executor and the DatabaseExecutor, along with the
     * stores, the API client and the event sink it passes on to ShutdownCoordinator.
     */
    @Singleton
    public ShutdownHandler createRouteService(
            final SessionHandler sessionHandler,
            @Named("main-single-thread-executor") final ScheduledExecutor mainExecutor,
            final Context context,
            final FlowRouteStore deliveries,
            final SettingsStore settings,
            final ModelStore models,
            final DatabaseExecutor executor,
            final TemporalRouteMetaStore temporalRouteMetaStore,
            final DeviceMetricStore deviceMetricStore,
            final ApiClient apiClient,
            final EventSink events
    ) {
        return ShutdownCoordinator.create(
                sessionHandler,
                mainExecutor,
                context,
                deliveries,
                settings,
                models,
                executor,
                temporalRouteMetaStore,
                deviceMetricStore,
                apiClient,
                events
        );
    }

    /**
     * The route fetcher reads and writes routes through the DatabaseExecutor and FlowRouteStore,
     * and reports state changes through the RouteStateDispatcher.
     */
    @Singleton
    public RouteFetcher createDeliveryService(
            final DatabaseExecutor executor,
            final FlowRouteStore deliveries,
            final RouteStateDispatcher dispatcher,
            @Named("main-single-thread-executor") final ScheduledExecutor mainExecutor,
            final ErrorHandler futureFactory,
            final RouteSyncer routeWriter
    ) {

        return RouteFetcherImpl.create(
                executor,
                deliveries,
                dispatcher,
                mainExecutor,
                futureFactory,
                routeWriter
        );
    }

    /**
     * Builds the component behind route and delivery status calls.
     */
    @Singleton
    public DeliveryStatusReporter createRouteDeliveryService(
            final DatabaseExecutor executor,
            final FlowRouteStore deliveries,
            final RouteSyncer routeWriter,
            @Named("main-single-thread-executor") final ScheduledExecutor mainExecutor,
            final ErrorHandler futureFactory,
            final ErrorStateDispatcher warningSink,
            final RouteStateDispatcher refreshSink,
            final CurrentProvider locationProvider
    ) {

        // The DatabaseExecutor becomes the manager's transaction runner and the main executor its
        // work queue. Each attempt, visit-later or reattempt call is submitted to that single
        // thread, wrapped in a database transaction, and followed by a route state refresh. Bad
        // ids come back as warnings through warningSink rather than failed futures.
        return DeliveryRouteManager.create(
                executor,
                deliveries,
                routeWriter,
                mainExecutor,
                warningSink,
                futureFactory,
                refreshSink,
                locationProvider
        );
    }

    /**
     * Builds the route freshness checker, which also takes the connectivity checker and the
     * ignored-route filter.
     */
    @Singleton
    public  Syncable createJobGraph(
            final ConfigHolder configHolder,
            final DatabaseExecutor dbExecutor,
            final FlowRouteStore routes,
            final PendingOperationRepository pendingOperationRepository,
            final RouteRepository freshness,
            final Selection selection,
            final ErrorHandler futureFactory,
            @Named("main-single-thread-executor") final ScheduledExecutor mainExecutor,
            final RouteStateDispatcher stateDispatcher,
            final Broadcaster broadcaster,
            final ConnectivityChecker connectivityChecker,
            final Logger logger,
            final IgnoredRouteFilter routeFilter
    ) {

        // The config is parsed from configHolder right here, before the other arguments are
        // passed, so a change to the config is only seen when this singleton is first built.
        return RouteFreshnessCheckController.create(
                RouteFreshnessCheckController.parseConfig(configHolder),
                dbExecutor,
                routes,
                pendingOperationRepository,
                freshness,
                selection,
                futureFactory,
                mainExecutor,
                broadcaster,
                stateDispatcher,
                connectivityChecker,
                logger,
                routeFilter
        );
    }

    /**
     * Unlike most methods here, the sync service takes no executor or error handler: it gets the
     * route syncer, log queue, selection, route store, device info, event store and log store.
     */
    @Singleton
    public SyncService createNotifier(
            final RouteSyncer routeWriter,
            final LogStorage queue,
            final Selection selection,
            final FlowRouteStore routes,
            final DeviceInfoProvider device,
            final EventStore events,
            final LogStore logs
    ) {
        return DefaultSyncService.create(
                routeWriter,
                queue,
                selection,
                routes,
                device,
                events,
                logs
        );
    }

    /**
     * The metrics recorder also takes the broadcast receiver that starts metric recording, along
     * with the Android context.
     */
    @Singleton
    public MetricsRecorder createMetrics(
            final ConfigHolder configHolder,
            final RouteSyncer routeWriter,
            final Selection selection,
            final DeviceMetricStore metricsStore,
            final ErrorHandler futureFactory,
            @Named("main-single-thread-executor") final ScheduledExecutor mainExecutor,
            final Logger debugLogger,
            final Broadcaster broadcaster,
            final StartMetricRecordingReceiver receiver,
            final Context context
    ) {

        // Parses the uploader's own config section from configHolder and passes it first.
        return DeviceEventsUploader.create(
                DeviceEventsUploader.parseConfig(configHolder),
                routeWriter,
                selection,
                metricsStore,
                futureFactory,
                mainExecutor,
                debugLogger,
                broadcaster,
                receiver,
                context
        );
    }

    /**
     * The analytics controller gets no executor: it takes only the logger, context, broadcaster
     * and its parsed config.
     */
    @Singleton
    public CalibrationProvider createContext(
            final Logger debugLogger,
            final Context context,
            final Broadcaster broadcaster,
            final ConfigHolder configHolder
    ) {
        return ConfigurableAnalyticsController.create(
                debugLogger,
                context,
                broadcaster,
                ConfigurableAnalyticsController.parseConfig(configHolder));
    }

    /**
     * The RouteSyncer and the FlowRouteStore given here are the same singletons used by the
     * delivery and fetch components above.
     */
    @Singleton
    public RouteActivityController createSync(
            final ConfigHolder configHolder,
            final RouteSyncer routeSyncer,
            final Selection scheduledForDelivery,
            final TemporalRouteMetaStore temporalMetaStore,
            final ErrorHandler futureFactory,
            @Named("main-single-thread-executor") final ScheduledExecutor mainExecutor,
            final Logger debugLogger,
            final FlowRouteStore routeStore
    ) {

        return RouteActivityLogController.create(
                RouteActivityLogController.parseConfig(configHolder),
                routeSyncer,
                scheduledForDelivery,
                temporalMetaStore,
                futureFactory,
                mainExecutor,
                debugLogger,
                routeStore
        );
    }

    /**
     * Sits at the top of this graph: it gets the job graph, metrics recorder, activity controller
     * and wake lock controller built by other methods in this class, plus session, channel and
     * lifecycle objects.
     */
    @Singleton
    public RequestMatcher createScheduler(
            final ApiClient apiClient,
            final SessionManager session,
            final NetworkOperationConsumerController requestExecutor,
            final Syncable syncable,
            final UserSettingsHolder configHolder,
            final WakeLockController lockController,
            final MetricsRecorder recorder,
            final RouteActivityController syncController,
            final Context context,
            final ChannelManager channelManager,
            final ModelStore models,
            final RouteSyncListener routeSyncListener,
            final RouteStateDispatcher stateDispatcher,
            final Lifecycle lifecycle
    ) {

        return HibernateController.create(
                apiClient,
                session,
                requestExecutor,
                syncable,
                configHolder,
                lockController,
                recorder,
                syncController,
                context,
                channelManager,
                models,
                routeSyncListener,
                stateDispatcher,
                lifecycle
        );
    }

    /**
     * The wake lock controller depends only on the WakeLockFactory.
     */
    @Singleton
    public WakeLockController createDeviceInfo(
            final WakeLockFactory wakeLockFactory
    ) {

        return WakeLockManager.create(wakeLockFactory);
    }

    @Singleton
    public EventSink createEvents(
            final EventStore store,
            final ConfigHolder config,
            final BackgroundHandlerThread handler
    ) {
        // The event buffer gets its settings from the config and runs on the Handler of the
        // background thread, not on the main single-thread executor.
        return EventBuffer.create(store, EventBuffer.EventBufferConfig.fromSettings(config), handler.getHandler());
    }

    /**
     * The snapshot repository shares the main executor, the PendingOperationRepository and the
     * IgnoredRouteFilter with the freshness checker.
     */
    @Singleton
    public RouteSnapshotRepository createSnapshot(
            final IgnoredRouteFilter ignoredRouteFilter,
            @Named("main-single-thread-executor") final ScheduledExecutor scheduledExecutor,
            final PendingOperationRepository pendingOperationRepository,
            final LocationStore locationStore,
            final Broadcaster broadcaster,
            final RouteSyncer routeWriter,
            final DatabaseExecutor executor,
            final FlowRouteStore deliveryStore
    ) {

        return RouteSnapshotRepositoryImpl.create(
                ignoredRouteFilter,
                scheduledExecutor,
                pendingOperationRepository,
                locationStore,
                broadcaster,
                routeWriter,
                executor,
                deliveryStore
        );
    }
}
