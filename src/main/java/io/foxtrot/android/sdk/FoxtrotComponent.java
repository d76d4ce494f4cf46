/*
 * Wires the SDK's object graph. FoxtrotComponentBuilder collects module objects, and build() fills
 * in defaults or rejects missing required ones. The private constructor then runs initialize(),
 * which turns each module into a Provider field. Most providers are wrapped with DoubleCheck, so
 * each object is made once and reused. Each provider is handed the earlier providers it needs, so
 * a get() on foxtrotSdk pulls its dependencies in turn. Each component keeps its own cache of
 * these objects.
 */
package io.foxtrot.android.sdk;

import android.content.Context;
import android.location.LocationManager;

import com.bugsnag.android.Client;

import io.foxtrot.android.sdk.auth.controllers.LoginController;
import io.foxtrot.android.sdk.device.DeviceInfoProvider;
import io.foxtrot.android.sdk.device.StartMetricRecordingReceiver;
import io.foxtrot.android.sdk.device.WakeLockController;
import io.foxtrot.android.sdk.device.metrics.MetricsRecorder;
import io.foxtrot.android.sdk.device.metrics.collectors.receivers.LocationProviderListener;
import io.foxtrot.android.sdk.events.EventSink;
import io.foxtrot.android.sdk.events.EventStore;
import io.foxtrot.android.sdk.events.RouteEventListener;
import io.foxtrot.android.sdk.exceptions.ErrorReporter;
import io.foxtrot.android.sdk.internal.ApiClient;
import io.foxtrot.android.sdk.internal.LocationControllerFactory;
import io.foxtrot.android.sdk.internal.ApiEndpointsFactory;
import io.foxtrot.android.sdk.internal.AppStateFactory;
import io.foxtrot.android.sdk.internal.AuthControllerFactory;
import io.foxtrot.android.sdk.internal.Broadcaster;
import io.foxtrot.android.sdk.internal.BugsnagClientFactory;
import io.foxtrot.android.sdk.internal.CalibrationProvider;
import io.foxtrot.android.sdk.internal.CalibrationStoreFactory;
import io.foxtrot.android.sdk.internal.CalibrationStoreProviderFactory;
import io.foxtrot.android.sdk.internal.ChannelManager;
import io.foxtrot.android.sdk.internal.ChannelManagerFactory;
import io.foxtrot.android.sdk.internal.ClientFactory;
import io.foxtrot.android.sdk.internal.ClockSourceFactory;
import io.foxtrot.android.sdk.internal.ConfigFactory2;
import io.foxtrot.android.sdk.internal.ConfigHolder;
import io.foxtrot.android.sdk.internal.ControllerModule;
import io.foxtrot.android.sdk.internal.CoreServiceFactory;
import io.foxtrot.android.sdk.internal.CurrentProvider;
import io.foxtrot.android.sdk.internal.StoreFactory;
import io.foxtrot.android.sdk.internal.DataSyncApi;
import io.foxtrot.android.sdk.internal.DatabaseExecutor;
import io.foxtrot.android.sdk.internal.DatabaseFactory;
import io.foxtrot.android.sdk.internal.DeliveryServiceFactory;
import io.foxtrot.android.sdk.internal.DeliveryStatusReporter;
import io.foxtrot.android.sdk.internal.DependencyFactory;
import io.foxtrot.android.sdk.internal.DeviceClientIdProvider;
import io.foxtrot.android.sdk.internal.DeviceIdentifier;
import io.foxtrot.android.sdk.internal.DeviceInfo;
import io.foxtrot.android.sdk.internal.DeviceInfoFactory;
import io.foxtrot.android.sdk.internal.DeviceInfoServiceFactory;
import io.foxtrot.android.sdk.internal.DeviceMetricStore;
import io.foxtrot.android.sdk.internal.LocationConfigListener;
import io.foxtrot.android.sdk.internal.PlayLocationClientFactory;
import io.foxtrot.android.sdk.internal.LocationConfig;
import io.foxtrot.android.sdk.internal.LocationConfigFactory;
import io.foxtrot.android.sdk.internal.DriverCacheFactory;
import io.foxtrot.android.sdk.internal.DriverRepositoryFactory;
import io.foxtrot.android.sdk.internal.DriverRouteService;
import io.foxtrot.android.sdk.internal.ErrorHandler;
import io.foxtrot.android.sdk.internal.CrashReporterFactory;
import io.foxtrot.android.sdk.internal.ExceptionHandlerFactory;
import io.foxtrot.android.sdk.internal.EventBusFactory;
import io.foxtrot.android.sdk.internal.EventBusFactory2;
import io.foxtrot.android.sdk.internal.EventHubFactory;
import io.foxtrot.android.sdk.internal.EventProviderFactory;
import io.foxtrot.android.sdk.internal.LogStorage;
import io.foxtrot.android.sdk.internal.LogServiceFactory;
import io.foxtrot.android.sdk.internal.EventStoreFactory;
import io.foxtrot.android.sdk.internal.EventsDatabaseHelper;
import io.foxtrot.android.sdk.internal.EventsModuleFactory;
import io.foxtrot.android.sdk.internal.FlowRouteStore;
import io.foxtrot.android.sdk.internal.IgnoredRouteFilter;
import io.foxtrot.android.sdk.internal.LocationManagerFactory;
import io.foxtrot.android.sdk.internal.LocationModeSource;
import io.foxtrot.android.sdk.internal.NotifierFactory;
import io.foxtrot.android.sdk.internal.LocationListenerFactory;
import io.foxtrot.android.sdk.internal.LocationStore;
import io.foxtrot.android.sdk.internal.LogModule;
import io.foxtrot.android.sdk.internal.LogStore;
import io.foxtrot.android.sdk.internal.Logger;
import io.foxtrot.android.sdk.internal.LoggingBridge;
import io.foxtrot.android.sdk.internal.MessageTracker;
import io.foxtrot.android.sdk.internal.MetricsRecorderFactory;
import io.foxtrot.android.sdk.internal.ModelStore;
import io.foxtrot.android.sdk.internal.NetworkConfigFactory;
import io.foxtrot.android.sdk.internal.NetworkMonitorFactory;
import io.foxtrot.android.sdk.internal.NetworkOperationConsumerController;
import io.foxtrot.android.sdk.internal.NonceSource;
import io.foxtrot.android.sdk.internal.OperationFactory;
import io.foxtrot.android.sdk.internal.OperationHandlerFactory;
import io.foxtrot.android.sdk.internal.OperationSource;
import io.foxtrot.android.sdk.internal.PendingOperationRepository;
import io.foxtrot.android.sdk.internal.PowerState;
import io.foxtrot.android.sdk.internal.PowerStateFactory;
import io.foxtrot.android.sdk.internal.ProvideOperationConsumerFactory;
import io.foxtrot.android.sdk.internal.ProvideOperationRouterFactory;
import io.foxtrot.android.sdk.internal.ProvideRouteConsumerSourceFactory;
import io.foxtrot.android.sdk.internal.ProvideRouteHandlerFactory;
import io.foxtrot.android.sdk.internal.ProvideSequenceSourceFactory;
import io.foxtrot.android.sdk.internal.ProviderModule;
import io.foxtrot.android.sdk.internal.PubNubModule;
import io.foxtrot.android.sdk.internal.PubNubSubscriber;
import io.foxtrot.android.sdk.internal.ReportSender;
import io.foxtrot.android.sdk.internal.RequestMatcher;
import io.foxtrot.android.sdk.internal.RequestTimeout;
import io.foxtrot.android.sdk.internal.ReservedHolder;
import io.foxtrot.android.sdk.internal.LogDaoFactory;
import io.foxtrot.android.sdk.internal.RoomLogDaoFactory;
import io.foxtrot.android.sdk.internal.RoomLogDatabaseFactory;
import io.foxtrot.android.sdk.internal.RouteActivityController;
import io.foxtrot.android.sdk.internal.RouteFetcher;
import io.foxtrot.android.sdk.internal.RouteRepository;
import io.foxtrot.android.sdk.internal.RouteServiceFactory;
import io.foxtrot.android.sdk.internal.RouteSnapshotFactory;
import io.foxtrot.android.sdk.internal.RouteSyncer;
import io.foxtrot.android.sdk.internal.SDKEventFactory;
import io.foxtrot.android.sdk.internal.ScheduledExecutor;
import io.foxtrot.android.sdk.internal.Lifecycle;
import io.foxtrot.android.sdk.internal.SdkModule2;
import io.foxtrot.android.sdk.internal.SdkModuleFactory;
import io.foxtrot.android.sdk.internal.SdkStateFactory;
import io.foxtrot.android.sdk.internal.Selection;
import io.foxtrot.android.sdk.internal.SequenceSource;
import io.foxtrot.android.sdk.internal.ServiceClientFactory;
import io.foxtrot.android.sdk.internal.ServiceModule2;
import io.foxtrot.android.sdk.internal.SessionComponentFactory;
import io.foxtrot.android.sdk.internal.SessionFactory;
import io.foxtrot.android.sdk.internal.SessionHandler;
import io.foxtrot.android.sdk.internal.SessionManager;
import io.foxtrot.android.sdk.internal.LocationTrackerFactory;
import io.foxtrot.android.sdk.internal.SettingsFactory;
import io.foxtrot.android.sdk.internal.SettingsStore;
import io.foxtrot.android.sdk.internal.ShutdownHandler;
import io.foxtrot.android.sdk.internal.StateHolderFactory;
import io.foxtrot.android.sdk.internal.StateMachineFactory;
import io.foxtrot.android.sdk.internal.LocationModule;
import io.foxtrot.android.sdk.internal.StateStoreFactory;
import io.foxtrot.android.sdk.internal.StatusUpdater;
import io.foxtrot.android.sdk.internal.SyncRepositoryFactory;
import io.foxtrot.android.sdk.internal.SyncService;
import io.foxtrot.android.sdk.internal.SyncServiceFactory;
import io.foxtrot.android.sdk.internal.Syncable;
import io.foxtrot.android.sdk.internal.TemporalRouteMetaStore;
import io.foxtrot.android.sdk.internal.TimeSourceFactory;
import io.foxtrot.android.sdk.internal.TrackerFactory;
import io.foxtrot.android.sdk.internal.UserSettingsHolder;
import io.foxtrot.android.sdk.internal.UserSettingsHolderFactory;
import io.foxtrot.android.sdk.internal.UserSettingsModule;
import io.foxtrot.android.sdk.internal.UserSettingsStoreFactory;
import io.foxtrot.android.sdk.internal.ValueStore;
import io.foxtrot.android.sdk.internal.ExceptionSenderFactory;
import io.foxtrot.android.sdk.internal.VerbosityLogger;
import io.foxtrot.android.sdk.internal.WakeLockFactory;
import io.foxtrot.android.sdk.logger.db.room.LogDao;
import io.foxtrot.android.sdk.logger.db.room.RoomLogDao;
import io.foxtrot.android.sdk.logger.db.room.RoomLogDatabase;
import io.foxtrot.android.sdk.models.SdkModel;
import io.foxtrot.android.sdk.route.snapshot.RouteSnapshotRepository;
import io.foxtrot.android.sdk.route.snapshot.RouteSnapshotSyncNotifier;
import io.foxtrot.android.sdk.state.ConnectivityChecker;
import io.foxtrot.android.sdk.state.ErrorStateDispatcher;
import io.foxtrot.android.sdk.state.RouteStateDispatcher;
import io.foxtrot.android.sdk.state.RouteSyncListener;
import io.foxtrot.android.sdk.state.StateChangeBroadcaster;
import io.foxtrot.android.sdk.state.StateChangeNotifier;
import io.foxtrot.deps.annimon.stream.function.Function;
import io.foxtrot.deps.dagger.internal.DoubleCheck;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Implements FoxtrotSdkProvider by keeping one Provider per dependency. The fields are assigned
 * once, in initialize(), and read only there and in getSdk().
 */
public final class FoxtrotComponent implements FoxtrotSdkProvider {
    /**
     * Set to true in the static block, so the constructor's null check on the builder never runs.
     */
    private static final boolean $assertionsOff;
    /**
     * Not wrapped with DoubleCheck, like configHolder, locationManager and
     * startMetricRecordingReceiver; each get() on these four goes back to the module factory.
     */
    private Provider<Context> context;
    private Provider<DatabaseExecutor> databaseExecutor;
    private Provider<FlowRouteStore> flowRouteStore;
    private Provider<SettingsStore> settingsStore;
    private Provider<SdkModel> sdkModel;
    private Provider<ConfigHolder> configHolder;
    private Provider<RoomLogDatabase> roomLogDatabase;
    private Provider<LogDao> roomEventStore;
    private Provider<Broadcaster> broadcaster;
    private Provider<PowerState> powerState;
    private Provider<LogStorage> eventQueue;
    private Provider<StateChangeBroadcaster> stateChangeBroadcaster;
    private Provider<VerbosityLogger> verbosityLogger;
    private Provider<BackgroundHandlerThread> backgroundHandler;
    private Provider<Logger> logger;
    private Provider<EventsDatabaseHelper> eventsDatabaseHelper;
    private Provider<EventStore> eventStore;
    private Provider<EventSink> eventSink;
    private Provider<SequenceSource> sequenceSource;
    private Provider<SDKEventFactory> sdkEventFactory;
    private Provider<RouteEventListener> routeEventListener;
    private Provider<RouteStateDispatcher> routeStateDispatcher;
    private Provider<ScheduledExecutor> scheduledExecutor;
    private Provider<ErrorStateDispatcher> errorStateDispatcher;
    private Provider<ErrorReporter> errorReporter;
    private Provider<Client> bugsnagClient;
    private Provider<ValueStore> valueStore;
    private Provider<ModelStore> modelStore;
    private Provider<Selection> selection;
    private Provider<SessionHandler> sessionHandler;
    private Provider<ErrorHandler> errorHandler;
    private Provider<PendingOperationRepository> pendingOperationRepository;
    private Provider<OperationFactory> operationFactory;
    private Provider<LocationStore> locationStore;
    private Provider<StateChangeNotifier> stateChangeNotifier;
    private Provider<RouteSyncer> routeSyncer;
    private Provider<RouteFetcher> routeFetcher;
    private Provider<TemporalRouteMetaStore> temporalRouteMetaStore;
    private Provider<DeviceMetricStore> deviceMetricStore;
    private Provider<LocationManager> locationManager;
    private Provider<LocationConfig> deviceStateReader;
    private Provider<LocationConfigListener> deviceStateMonitor;
    private Provider<LocationModeSource> locationModeSource;
    private Provider<LocationProviderListener> locationProviderListener;
    private Provider<ApiClient> apiClient;
    private Provider<ShutdownHandler> shutdownHandler;
    private Provider<ReportSender> reportSender;
    private Provider<RequestTimeout> requestTimeout;
    private Provider<DriverRouteService<DeviceInfo>> driverRouteService;
    private Provider<ConnectivityChecker> connectivityChecker;
    private Provider<UserSettingsHolder> userSettingsHolder;
    private Provider<RouteRepository> routeRepository;
    private Provider<IgnoredRouteFilter> ignoredRouteFilter;
    private Provider<Syncable> syncable;
    private Provider<NonceSource> nonceSource;
    private Provider<DeviceInfoProvider> deviceInfoProvider;
    private Provider<CalibrationProvider> calibrationProvider;
    private Provider<StatusUpdater> statusUpdater;
    private Provider<SessionManager> sessionManager;
    private Provider<NetworkOperationConsumerController> networkOperationConsumer;
    private Provider<WakeLockFactory> wakeLockFactory;
    private Provider<WakeLockController> wakeLockController;
    private Provider<StartMetricRecordingReceiver> startMetricRecordingReceiver;
    private Provider<MetricsRecorder> metricsRecorder;
    private Provider<RouteActivityController> routeActivityController;
    private Provider<DeviceIdentifier> deviceIdentifier;
    private Provider<Function<String, PubNubSubscriber>> pubNubSubscriberFactory;
    private Provider<DataSyncApi> dataSyncApi;
    private Provider<RoomLogDao> roomLogDao;
    private Provider<LogStore> logStore;
    private Provider<SyncService> syncService;
    private Provider<Lifecycle> lifecycle;
    private Provider<MessageTracker> messageTracker;
    private Provider<ChannelManager> channelManager;
    private Provider<RouteSyncListener> routeSyncListener;
    private Provider<RequestMatcher> requestMatcher;
    private Provider<LoginController> loginController;
    private Provider<CurrentProvider> currentProvider;
    private Provider<DeliveryStatusReporter> deliveryStatusReporter;
    private Provider<RouteSnapshotRepository> routeSnapshotRepository;
    private Provider<RouteSnapshotSyncNotifier> routeSnapshotSyncNotifier;
    private Provider<OperationHandlerFactory> operationHandlerFactory;
    private Provider<OperationSource> operationSource;
    /**
     * Root of the graph: its factory receives 28 providers plus the device module, and getSdk() is
     * its only reader.
     */
    private Provider<FoxtrotSDK> foxtrotSdk;

    static {
        $assertionsOff = true;
    }

    /**
     * Private, so the only way in is FoxtrotComponentBuilder.build(), which has set every module
     * field, by value or default, before this runs.
     */
    private FoxtrotComponent(FoxtrotComponentBuilder builder) {
        if (!$assertionsOff && builder == null) {
            throw new AssertionError();
        }
        initialize(builder);
    }

    /**
     * Each call returns a fresh builder with every module unset. appModule, deviceModule,
     * networkModule, storageModule and loggerModule must be supplied before build().
     */
    public static FoxtrotComponentBuilder builder() {
        return new FoxtrotComponentBuilder();
    }

    @Override
    public FoxtrotSDK getSdk() {
        return foxtrotSdk.get();
    }

    /**
     * Assigns providers in dependency order. A factory receives the Provider references as they
     * stand at its line, so using a field before its own assignment would pass null into that
     * factory. In the factories shown, such as BackgroundHandlerFactory, creation only stores the
     * inputs, and the module method runs later when get() is called. Look up a dependency by the
     * field's declared type, since the factory class named on the right does not always share its
     * name.
     */
    private void initialize(final FoxtrotComponentBuilder builder) {

        this.context = ContextFactory.create(builder.appModule);
        // Cached once and handed to flowRouteStore right below and to many later stores and
        // services, so they all share one DatabaseExecutor.
        this.databaseExecutor =
                DoubleCheck.provider(
                        DatabaseFactory.createFactory(builder.coreModule, context));
        // One FlowRouteStore per component. routeStateDispatcher, routeSyncer, routeFetcher,
        // syncable and the SDK root are among the providers that take it.
        this.flowRouteStore =
                DoubleCheck.provider(
                        CalibrationStoreFactory.createFactory(builder.coreModule, databaseExecutor));

        this.settingsStore =
                DoubleCheck.provider(TimeSourceFactory.createFactory(builder.coreModule, context));

        // sdkModel is read from settingsStore, and configHolder below is derived from sdkModel.
        // That is why this pair sits ahead of every provider that takes configHolder.
        this.sdkModel =
                DoubleCheck.provider(UserSettingsStoreFactory.create(builder.userSettingsModule, settingsStore));
        // Not cached: each get() runs ProvidesConfigFactory again over the one cached sdkModel.
        // selection, bugsnagClient, requestTimeout and many other providers below take this
        // uncached provider.
        this.configHolder =
                ProvidesConfigFactory.create(builder.deviceModule, sdkModel);
        // The Room log database is cached once; roomEventStore here and roomLogDao further down
        // are both built over this same instance.
        this.roomLogDatabase =
                DoubleCheck.provider(RoomLogDatabaseFactory.create(builder.logStorageModule, context));
        this.roomEventStore =
                DoubleCheck.provider(LogDaoFactory.create(builder.logStorageModule, roomLogDatabase));
        // Takes only the device module and no other provider, so it only has to precede its first
        // consumer, sessionHandler.
        this.broadcaster = DoubleCheck.provider(ProvidedBroadcasterFactory.create(builder.deviceModule));
        this.powerState =
                DoubleCheck.provider(PowerStateFactory.create(builder.logStorageModule, context));
        // Needs settingsStore, roomEventStore and powerState, so all three must be assigned before
        // this line.
        this.eventQueue =
                DoubleCheck.provider(LogServiceFactory.create(builder.logStorageModule, settingsStore, roomEventStore, powerState));
        this.stateChangeBroadcaster =
                DoubleCheck.provider(ProvidedStateRepositoryFactory.create(builder.deviceModule));
        this.verbosityLogger =
                DoubleCheck.provider(ProvidesLogFilterFactory.create(builder.deviceModule, context));
        // One BackgroundHandlerThread per component: logger, eventSink, routeEventListener and
        // routeSyncListener all receive this same cached provider.
        this.backgroundHandler =
                DoubleCheck.provider(BackgroundHandlerFactory.create(builder.threadModule));
        // Combines eventQueue, stateChangeBroadcaster, verbosityLogger and backgroundHandler, so
        // all four must be assigned above. Many later services take the logger.
        this.logger =
                DoubleCheck.provider(InternalServiceFactory.create(builder.deviceModule, eventQueue, stateChangeBroadcaster, verbosityLogger, backgroundHandler));
        this.eventsDatabaseHelper =
                DoubleCheck.provider(EventHubFactory.createFactory(builder.coreModule, context));
        this.eventStore =
                DoubleCheck.provider(EventBusFactory2.createFactory(builder.coreModule, eventsDatabaseHelper));
        // eventSink writes through eventStore and reads configHolder, so the events database
        // helper and event store are set up just before it.
        this.eventSink =
                DoubleCheck.provider(EventProviderFactory.create(builder.serviceModule, eventStore, configHolder, backgroundHandler));
        // This one cached SequenceSource feeds both sdkEventFactory below and operationFactory
        // further down.
        this.sequenceSource =
                DoubleCheck.provider(NetworkMonitorFactory.createFactory(builder.coreModule, context));
        this.sdkEventFactory =
                DoubleCheck.provider(ProvidedEventFactoryFactory.create(builder.deviceModule, sequenceSource));
        this.routeEventListener =
                DoubleCheck.provider(ProvidesEventDispatcherFactory.create(builder.deviceModule, eventSink, sdkEventFactory, backgroundHandler));
        this.routeStateDispatcher =
                DoubleCheck.provider(ProvidesStateManagerFactory.create(builder.deviceModule, databaseExecutor, flowRouteStore, logger, routeEventListener));
        // One ScheduledExecutor for the whole component, from SdkThreadModule.mainThreadExecutor()
        // via SingleThreadExecutorFactory. It is built on a one-thread
        // ScheduledThreadPoolExecutor, and the many providers below that take it share that pool.
        this.scheduledExecutor =
                DoubleCheck.provider(SingleThreadExecutorFactory.create(builder.threadModule));
        this.errorStateDispatcher =
                DoubleCheck.provider(ProvidesStateTrackerFactory.create(builder.deviceModule, logger, eventSink, sdkEventFactory));
        // errorReporter, bugsnagClient and valueStore come from the storage module. valueStore
        // needs the Bugsnag client and the logger, and errorReporter and valueStore both feed
        // errorHandler below.
        this.errorReporter =
                DoubleCheck.provider(ExceptionHandlerFactory.create(builder.storageModule));
        this.bugsnagClient =
                DoubleCheck.provider(BugsnagClientFactory.create(builder.storageModule, context, configHolder));
        this.valueStore =
                DoubleCheck.provider(ExceptionSenderFactory.create(builder.storageModule, bugsnagClient, logger));
        this.modelStore =
                DoubleCheck.provider(DriverRepositoryFactory.createFactory(builder.coreModule, databaseExecutor));
        this.selection =
                DoubleCheck.provider(ApiEndpointsFactory.create(builder.networkModule, configHolder));
        this.sessionHandler =
                DoubleCheck.provider(DependencyFactory.create(builder.sdkModule, databaseExecutor, modelStore, selection, broadcaster));
        // Needs errorStateDispatcher, errorReporter, valueStore and sessionHandler, so it cannot
        // move above any of them. routeFetcher, userSettingsHolder, syncable and several other
        // services take it.
        this.errorHandler =
                DoubleCheck.provider(CrashReporterFactory.create(builder.storageModule, errorStateDispatcher, errorReporter, valueStore, sessionHandler));
        this.pendingOperationRepository =
                DoubleCheck.provider(SyncRepositoryFactory.createFactory(builder.coreModule, databaseExecutor, logger));
        this.operationFactory =
                DoubleCheck.provider(ProvideSequenceSourceFactory.create(builder.serviceModule2, sequenceSource));
        this.locationStore =
                DoubleCheck.provider(ClockSourceFactory.createFactory(builder.coreModule, context));
        this.stateChangeNotifier =
                DoubleCheck.provider(ProvidedStateHandlerFactory.create(builder.deviceModule, databaseExecutor, locationStore, pendingOperationRepository, logger, stateChangeBroadcaster));
        // routeSyncer joins the pending operations, operation factory, route store, broadcaster
        // and state notifier. routeFetcher, metricsRecorder, routeActivityController, syncService
        // and loginController all take it, so changing its inputs reaches each of them.
        this.routeSyncer =
                DoubleCheck.provider(ProvideOperationRouterFactory.create(builder.serviceModule2, databaseExecutor, pendingOperationRepository, operationFactory, flowRouteStore, broadcaster, stateChangeNotifier));
        this.routeFetcher =
                DoubleCheck.provider(StateHolderFactory.create(builder.serviceModule, databaseExecutor, flowRouteStore, routeStateDispatcher, scheduledExecutor, errorHandler, routeSyncer));
        this.temporalRouteMetaStore =
                DoubleCheck.provider(CalibrationStoreProviderFactory.createFactory(builder.coreModule, databaseExecutor));
        this.deviceMetricStore =
                DoubleCheck.provider(SettingsFactory.createFactory(builder.coreModule, context));
        // Not cached and built from the logger module alone; locationProviderListener and
        // apiClient each receive this uncached provider.
        this.locationManager =
                LocationManagerFactory.create(builder.loggerModule);
        this.deviceStateReader =
                DoubleCheck.provider(LocationConfigFactory.create(builder.stateModule, configHolder));
        this.deviceStateMonitor =
                DoubleCheck.provider(PlayLocationClientFactory.create(builder.stateModule, deviceStateReader, context, valueStore));
        this.locationModeSource =
                DoubleCheck.provider(NotifierFactory.create(builder.loggerModule, context));
        this.locationProviderListener =
                DoubleCheck.provider(LocationListenerFactory.create(builder.loggerModule, locationManager, errorStateDispatcher, settingsStore, locationModeSource));
        // Gathers the location pieces assembled above: location manager, config reader and
        // monitor, and provider listener. shutdownHandler takes it, so it must come first.
        this.apiClient =
                DoubleCheck.provider(LocationControllerFactory.create(builder.stateModule, locationManager, broadcaster, selection, context, deviceStateMonitor, deviceStateReader, logger, locationProviderListener));
        // shutdownHandler is also the input of logStore further down. That is why logStore, then
        // syncService and lifecycle, which take logStore, are assigned after it.
        this.shutdownHandler =
                DoubleCheck.provider(EventBusFactory.create(builder.serviceModule, sessionHandler, scheduledExecutor, context, flowRouteStore, settingsStore, modelStore, databaseExecutor, temporalRouteMetaStore, deviceMetricStore, apiClient, eventSink));
        // reportSender, selection, scheduledExecutor and requestTimeout are shared inputs of the
        // network services here and below: driverRouteService, routeRepository, statusUpdater and
        // dataSyncApi.
        this.reportSender =
                DoubleCheck.provider(ServiceClientFactory.create(builder.networkModule, context, logger));
        this.requestTimeout =
                DoubleCheck.provider(NetworkConfigFactory.create(builder.networkModule, configHolder));
        this.driverRouteService =
                DoubleCheck.provider(DeviceInfoServiceFactory.create(builder.networkModule, reportSender, selection, scheduledExecutor, requestTimeout));
        // Built from appModule with context and broadcaster. userSettingsHolder, syncable,
        // sessionManager, networkOperationConsumer and loginController take it, so it sits ahead
        // of them.
        this.connectivityChecker =
                DoubleCheck.provider(StateFactory.create(builder.appModule, context, broadcaster));
        this.userSettingsHolder =
                DoubleCheck.provider(UserSettingsHolderFactory.create(builder.userSettingsModule, scheduledExecutor, errorHandler, logger, driverRouteService, sdkModel, configHolder, broadcaster, connectivityChecker, selection));
        this.routeRepository =
                DoubleCheck.provider(DeliveryServiceFactory.create(builder.networkModule, reportSender, selection, databaseExecutor, scheduledExecutor, requestTimeout));
        this.ignoredRouteFilter =
                DoubleCheck.provider(DriverCacheFactory.createFactory(builder.coreModule, databaseExecutor));
        // Draws on pendingOperationRepository, routeRepository, ignoredRouteFilter and others;
        // routeRepository and ignoredRouteFilter are assigned just before it for that reason.
        this.syncable =
                DoubleCheck.provider(SdkStateFactory.create(builder.serviceModule, configHolder, databaseExecutor, flowRouteStore, pendingOperationRepository, routeRepository, selection, errorHandler, scheduledExecutor, routeStateDispatcher, broadcaster, connectivityChecker, logger, ignoredRouteFilter));
        this.nonceSource =
                DoubleCheck.provider(AppStateFactory.createFactory(builder.coreModule, context));
        this.deviceInfoProvider =
                DoubleCheck.provider(DeviceFactory.create(builder.appModule, context, nonceSource, locationModeSource));
        this.calibrationProvider =
                DoubleCheck.provider(CoreServiceFactory.create(builder.serviceModule, logger, context, broadcaster, configHolder));
        // statusUpdater is assigned here because sessionManager, on the next assignment, takes it.
        this.statusUpdater =
                DoubleCheck.provider(RouteServiceFactory.create(builder.networkModule, reportSender, selection, scheduledExecutor, requestTimeout));
        this.sessionManager =
                DoubleCheck.provider(LocationTrackerFactory.create(builder.stateModule, locationStore, statusUpdater, stateChangeNotifier, broadcaster, errorHandler, scheduledExecutor, configHolder, connectivityChecker, logger, selection));
        this.networkOperationConsumer =
                DoubleCheck.provider(ProvideOperationConsumerFactory.create(builder.serviceModule2, pendingOperationRepository, databaseExecutor, scheduledExecutor, errorHandler, configHolder, broadcaster, stateChangeNotifier, connectivityChecker, logger, selection, flowRouteStore));
        // wakeLockFactory feeds only wakeLockController, which requestMatcher and the SDK root
        // take.
        this.wakeLockFactory =
                DoubleCheck.provider(StorageFactory.create(builder.appModule, context));
        this.wakeLockController =
                DoubleCheck.provider(DeviceInfoFactory.create(builder.serviceModule, wakeLockFactory));
        // Not cached, so each get() builds a fresh receiver through the app module;
        // metricsRecorder is its only consumer here.
        this.startMetricRecordingReceiver =
                StartMetricReceiverFactory.create(builder.appModule);
        this.metricsRecorder =
                DoubleCheck.provider(MetricsRecorderFactory.create(builder.serviceModule, configHolder, routeSyncer, selection, deviceMetricStore, errorHandler, scheduledExecutor, logger, broadcaster, startMetricRecordingReceiver, context));
        this.routeActivityController =
                DoubleCheck.provider(SessionFactory.create(builder.serviceModule, configHolder, routeSyncer, selection, temporalRouteMetaStore, errorHandler, scheduledExecutor, logger, flowRouteStore));
        this.deviceIdentifier =
                DoubleCheck.provider(ConfigFactory2.create(builder.pubNubModule, context));
        // Caches a Function from String to PubNubSubscriber rather than a subscriber.
        // channelManager receives this function, built over one deviceIdentifier and configHolder.
        this.pubNubSubscriberFactory =
                DoubleCheck.provider(ClientFactory.create(builder.pubNubModule, deviceIdentifier, configHolder));
        this.dataSyncApi =
                DoubleCheck.provider(SyncServiceFactory.create(builder.networkModule, reportSender, selection, scheduledExecutor, requestTimeout));
        // roomLogDao reuses the cached roomLogDatabase, and logStore right below is built from it
        // and shutdownHandler.
        this.roomLogDao =
                DoubleCheck.provider(RoomLogDaoFactory.create(builder.controllerModule, roomLogDatabase));
        this.logStore =
                DoubleCheck.provider(EventStoreFactory.create(builder.controllerModule, roomLogDao, shutdownHandler));
        this.syncService =
                DoubleCheck.provider(EventsModuleFactory.create(builder.serviceModule, routeSyncer, eventQueue, selection, flowRouteStore, deviceInfoProvider, eventStore, logStore));
        // lifecycle takes logStore and syncService, and channelManager below takes lifecycle,
        // which fixes the order of these three.
        this.lifecycle =
                DoubleCheck.provider(SdkModuleFactory.create(builder.controllerModule, scheduledExecutor, errorHandler, logger, dataSyncApi, selection, logStore, syncService));
        this.messageTracker =
                DoubleCheck.provider(TrackerFactory.create(builder.pubNubModule, calibrationProvider, verbosityLogger));
        this.channelManager =
                DoubleCheck.provider(ChannelManagerFactory.create(builder.pubNubModule, pubNubSubscriberFactory, broadcaster, errorHandler, scheduledExecutor, flowRouteStore, databaseExecutor, logger, lifecycle, messageTracker));
        this.routeSyncListener =
                DoubleCheck.provider(StateMachineFactory.createFactory(builder.coreModule, temporalRouteMetaStore, flowRouteStore, scheduledExecutor, backgroundHandler));
        // Combines many providers, among them channelManager, lifecycle and routeSyncListener,
        // which is why it comes after all three. loginController and the SDK root both take it.
        this.requestMatcher =
                DoubleCheck.provider(SessionComponentFactory.create(builder.serviceModule, apiClient, sessionManager, networkOperationConsumer, syncable, userSettingsHolder, wakeLockController, metricsRecorder, routeActivityController, context, channelManager, modelStore, routeSyncListener, routeStateDispatcher, lifecycle));
        // loginController draws on requestMatcher, metricsRecorder, channelManager and most of the
        // services above, so it can only be assigned this late.
        this.loginController =
                DoubleCheck.provider(AuthControllerFactory.create(builder.sdkModule, shutdownHandler, userSettingsHolder, syncable, routeSyncer, driverRouteService, modelStore, scheduledExecutor, errorHandler, connectivityChecker, errorStateDispatcher, sessionHandler, valueStore, logger, broadcaster, deviceInfoProvider, databaseExecutor, calibrationProvider, requestMatcher, metricsRecorder, sdkModel, eventSink, sdkEventFactory, channelManager));
        // currentProvider is read only by deliveryStatusReporter, on the next assignment.
        this.currentProvider =
                DoubleCheck.provider(StoreFactory.create(builder.loggerModule, context));
        this.deliveryStatusReporter =
                DoubleCheck.provider(StateStoreFactory.create(builder.serviceModule, databaseExecutor, flowRouteStore, routeSyncer, scheduledExecutor, errorHandler, errorStateDispatcher, routeStateDispatcher, currentProvider));
        this.routeSnapshotRepository =
                DoubleCheck.provider(RouteSnapshotFactory.create(builder.serviceModule, ignoredRouteFilter, scheduledExecutor, pendingOperationRepository, locationStore, broadcaster, routeSyncer, databaseExecutor, flowRouteStore));
        // The fully qualified io.foxtrot.android.sdk.RouteSnapshotFactory is a different class
        // from the imported internal RouteSnapshotFactory used just above. The single-type import
        // shadows the same-package class, so dropping the prefix would call the internal one.
        this.routeSnapshotSyncNotifier =
                DoubleCheck.provider(io.foxtrot.android.sdk.RouteSnapshotFactory.create(builder.deviceModule, logger));
        this.operationHandlerFactory =
                DoubleCheck.provider(ProvideRouteHandlerFactory.create(builder.serviceModule2, databaseExecutor, flowRouteStore, routeSyncer, driverRouteService, routeRepository, routeStateDispatcher, scheduledExecutor, dataSyncApi, syncService, temporalRouteMetaStore, routeSnapshotSyncNotifier, ignoredRouteFilter));
        // Built only from operationHandlerFactory, and the SDK root is its only consumer.
        this.operationSource =
                DoubleCheck.provider(ProvideRouteConsumerSourceFactory.create(builder.serviceModule2, operationHandlerFactory));
        // Assigned last because its factory takes providers from nearly every part of the graph;
        // all of them must already be set.
        this.foxtrotSdk =
                DoubleCheck.provider(
                        ProvidesFoxtrotSdkFactory.create(builder.deviceModule, routeFetcher, loginController, deliveryStatusReporter, apiClient, sessionManager, networkOperationConsumer, syncable, userSettingsHolder, errorStateDispatcher, routeStateDispatcher, selection, wakeLockController, eventQueue, stateChangeNotifier, metricsRecorder, calibrationProvider, flowRouteStore, temporalRouteMetaStore, routeActivityController, scheduledExecutor, context, sessionHandler, requestMatcher, eventSink, sdkEventFactory, routeSnapshotRepository, routeSnapshotSyncNotifier, operationSource));
    }

    /**
     * Collects module instances. Only six of the fifteen module fields have setters,
     * deprecatedModule stores nothing, and build() fills in the rest.
     */
    public static final class FoxtrotComponentBuilder {
        /**
         * Optional: build() creates a new ProviderModule when this is unset.
         */
        private ProviderModule coreModule;

        /**
         * Required: build() throws IllegalStateException if this is unset.
         */
        private AppModule appModule;

        /**
         * This is io.foxtrot.android.sdk.SdkModule, a different class from the internal SdkModule
         * in sdkModule; it is required by build().
         */
        private SdkModule deviceModule;

        private SdkModule2 networkModule;

        /**
         * This field and the other module fields without a setter are always default-constructed
         * by build(). Those are threadModule, userSettingsModule, logStorageModule, pubNubModule,
         * serviceModule2, serviceModule, stateModule and controllerModule.
         */
        private io.foxtrot.android.sdk.internal.SdkModule sdkModule;

        private SdkThreadModule threadModule;

        /**
         * Required, like networkModule and loggerModule.
         */
        private DeviceClientIdProvider storageModule;

        private LoggingBridge loggerModule;

        private UserSettingsModule userSettingsModule;

        private LogModule logStorageModule;

        private PubNubModule pubNubModule;

        private ServiceModule2 serviceModule2;

        private io.foxtrot.android.sdk.internal.ServiceModule serviceModule;

        private LocationModule stateModule;

        private ControllerModule controllerModule;

        /**
         * Private, so a builder is only obtained through FoxtrotComponent.builder().
         */
        private FoxtrotComponentBuilder() {
        }

        /**
         * Only rejects null with NullPointerException and returns this. The ReservedHolder is not
         * stored, so it never reaches the graph.
         */
        @Deprecated
        public FoxtrotComponentBuilder deprecatedModule(ReservedHolder reservedHolder) {
            Preconditions.checkNotNull(reservedHolder);
            return this;
        }

        /**
         * Each setter rejects null with NullPointerException, replaces any earlier value and
         * returns this for chaining.
         */
        public FoxtrotComponentBuilder setCoreModule(ProviderModule coreModule) {
            this.coreModule = Preconditions.checkNotNull(coreModule);
            return this;
        }

        public FoxtrotComponentBuilder setAppModule(AppModule appModule) {
            this.appModule = Preconditions.checkNotNull(appModule);
            return this;
        }

        public FoxtrotComponentBuilder setDeviceModule(SdkModule deviceModule) {
            this.deviceModule = Preconditions.checkNotNull(deviceModule);
            return this;
        }

        public FoxtrotComponentBuilder setNetworkModule(SdkModule2 networkModule) {
            this.networkModule = Preconditions.checkNotNull(networkModule);
            return this;
        }

        public FoxtrotComponentBuilder setStorageModule(DeviceClientIdProvider storageModule) {
            this.storageModule = Preconditions.checkNotNull(storageModule);
            return this;
        }

        public FoxtrotComponentBuilder setLoggerModule(LoggingBridge loggerModule) {
            this.loggerModule = Preconditions.checkNotNull(loggerModule);
            return this;
        }

        /**
         * Checks and defaults fields in the order written, changing this builder as it goes, so a
         * failed build keeps the defaults assigned before the failure. With only appModule set,
         * coreModule and userSettingsModule get defaults, then the deviceModule check throws.
         */
        public FoxtrotSdkProvider build() {
            // The message names the class by canonical name, so a missing app module gives
            // "io.foxtrot.android.sdk.AppModule must be set".
            if (appModule == null) {
                throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
            }
            if (coreModule == null) {
                this.coreModule = new ProviderModule();
            }
            if (userSettingsModule == null) {
                this.userSettingsModule = new UserSettingsModule();
            }
            if (deviceModule == null) {
                throw new IllegalStateException(SdkModule.class.getCanonicalName() + " must be set");
            }
            if (logStorageModule == null) {
                this.logStorageModule = new LogModule();
            }

            if (threadModule == null) {
                this.threadModule = new SdkThreadModule();
            }

            if (serviceModule == null) {
                this.serviceModule = new io.foxtrot.android.sdk.internal.ServiceModule();
            }

            // Checked only after several defaults are filled in, so with several required modules
            // unset the message names the first one reached in this order.
            if (storageModule == null) {
                throw new IllegalStateException(io.foxtrot.android.sdk.internal.DeviceClientIdProvider.class.getCanonicalName() + " must be set");
            }

            if (networkModule == null) {
                throw new IllegalStateException(io.foxtrot.android.sdk.internal.SdkModule2.class.getCanonicalName() + " must be set");
            }

            if (sdkModule == null) {
                this.sdkModule = new io.foxtrot.android.sdk.internal.SdkModule();
            }

            if (serviceModule2 == null) {
                this.serviceModule2 = new io.foxtrot.android.sdk.internal.ServiceModule2();
            }

            if (loggerModule == null) {
                throw new IllegalStateException(io.foxtrot.android.sdk.internal.LoggingBridge.class.getCanonicalName() + " must be set");
            }

            if (stateModule == null) {
                this.stateModule = new io.foxtrot.android.sdk.internal.LocationModule();
            }

            if (pubNubModule == null) {
                this.pubNubModule = new PubNubModule();
            }

            if (controllerModule == null) {
                this.controllerModule = new io.foxtrot.android.sdk.internal.ControllerModule();
            }
            // Each build() call makes an independent component with its own caches, though
            // components built from one builder receive the same module objects.
            return new FoxtrotComponent(this);
        }
    }
}
