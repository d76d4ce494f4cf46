/*
 * Supplies the SDK's core objects, with each method building one piece from its arguments. Several
 * return types match other methods' parameters. The StateChangeBroadcaster from
 * createStateRegistry is both given the notifier by createStateHolder and passed to
 * createSnapshotStore. The Logger that createSnapshotStore returns is the type createStateManager,
 * createStateTracker and createRouteSnapshotStore take. The ConfigHolder handed to the constructor
 * is the one object loadConfig updates and returns, and provideSdk gathers 28 collaborators into
 * FoxtrotSDK.create.
 */
package io.foxtrot.android.sdk;

import android.content.Context;

import io.foxtrot.android.sdk.auth.controllers.LoginController;
import io.foxtrot.android.sdk.device.WakeLockController;
import io.foxtrot.android.sdk.device.metrics.MetricsRecorder;
import io.foxtrot.android.sdk.events.EventSink;
import io.foxtrot.android.sdk.events.RouteEventListener;
import io.foxtrot.android.sdk.internal.ApiClient;
import io.foxtrot.android.sdk.internal.Broadcaster;
import io.foxtrot.android.sdk.internal.CalibrationProvider;
import io.foxtrot.android.sdk.internal.ConfigHolder;
import io.foxtrot.android.sdk.internal.DatabaseExecutor;
import io.foxtrot.android.sdk.internal.DeliveryStatusReporter;
import io.foxtrot.android.sdk.internal.FlowRouteStore;
import io.foxtrot.android.sdk.internal.ListenerBroadcaster;
import io.foxtrot.android.sdk.internal.LocalSDKEventFactory;
import io.foxtrot.android.sdk.internal.LocationStore;
import io.foxtrot.android.sdk.internal.LogStorage;
import io.foxtrot.android.sdk.internal.Logger;
import io.foxtrot.android.sdk.internal.NetworkOperationConsumerController;
import io.foxtrot.android.sdk.internal.OperationSource;
import io.foxtrot.android.sdk.internal.PendingOperationRepository;
import io.foxtrot.android.sdk.internal.RequestMatcher;
import io.foxtrot.android.sdk.internal.RouteActivityController;
import io.foxtrot.android.sdk.internal.RouteFetcher;
import io.foxtrot.android.sdk.internal.SDKEventFactory;
import io.foxtrot.android.sdk.internal.ScheduledExecutor;
import io.foxtrot.android.sdk.internal.SequenceSource;
import io.foxtrot.android.sdk.internal.Selection;
import io.foxtrot.android.sdk.internal.SessionHandler;
import io.foxtrot.android.sdk.internal.SessionManager;
import io.foxtrot.android.sdk.internal.StateStoreFactory2;
import io.foxtrot.android.sdk.internal.Syncable;
import io.foxtrot.android.sdk.internal.TemporalRouteMetaStore;
import io.foxtrot.android.sdk.internal.UserSettingsHolder;
import io.foxtrot.android.sdk.internal.VerbosityLogger;
import io.foxtrot.android.sdk.models.SdkModel;
import io.foxtrot.android.sdk.route.snapshot.RouteSnapshotRepository;
import io.foxtrot.android.sdk.route.snapshot.RouteSnapshotSyncNotifier;
import io.foxtrot.android.sdk.route.snapshot.RouteSnapshotSyncNotifierImpl;
import io.foxtrot.android.sdk.state.ErrorStateDispatcher;
import io.foxtrot.android.sdk.state.ErrorStateDispatcherImpl;
import io.foxtrot.android.sdk.state.RouteStateDispatcher;
import io.foxtrot.android.sdk.state.RouteStateDispatcherImpl;
import io.foxtrot.android.sdk.state.StateChangeBroadcaster;
import io.foxtrot.android.sdk.state.StateChangeNotifier;
import io.foxtrot.android.sdk.state.StateChangeNotifierImpl;
import io.foxtrot.common.core.models.ClientConfig;

import javax.inject.Named;
import javax.inject.Singleton;

public class SdkModule {

	/**
	 * Never reassigned, only overridden in place through applyConfig, so every loadConfig call
	 * returns this same instance.
	 */
	private final ConfigHolder config;

	public SdkModule(final ConfigHolder config) {
		this.config = config;
	}

	/**
	 * The parameter shadows the field, hence this.config. The holder takes whatever the client
	 * config's getConfig() yields.
	 */
	private void applyConfig(final ClientConfig config) {
		this.config.overrideWith(config.getConfig());
	}

	public ConfigHolder loadConfig(final SdkModel sdkModel) {
		// If the SdkModel has no client config, the holder is returned untouched. Otherwise that
		// config is applied to the same holder before it is returned, so each call layers its
		// model's config onto the shared instance.
		sdkModel.getClientConfig().ifPresent(this::applyConfig);
		return this.config;
	}

	/**
	 * The route operation source is registered with the controller before FoxtrotSDK.create runs.
	 * Arguments are forwarded in a different order than received: the UserSettingsHolder and the
	 * controller swap places, sixth and eighth. The OperationSource is not forwarded at all.
	 */
	@Singleton
	public FoxtrotSDK provideSdk(
		final RouteFetcher service,
		final LoginController authController,
		final DeliveryStatusReporter deviceRegistry,
		final ApiClient routeAPI,
		final SessionManager sessionManager,
		final NetworkOperationConsumerController routeRegistry,
		final Syncable networkMonitor,
		final UserSettingsHolder authSession,
		final ErrorStateDispatcher stateTracker,
		final RouteStateDispatcher stateManager,
		final Selection deviceStateMonitor,
		final WakeLockController deviceInfo,
		final LogStorage localStore,
		final StateChangeNotifier stateHolder,
		final MetricsRecorder metricsCollector,
		final CalibrationProvider connectionMonitor,
		final FlowRouteStore eventQueue,
		final TemporalRouteMetaStore taskScheduler,
		final RouteActivityController sdkSettings,
		@Named("main-single-thread-executor") final ScheduledExecutor executor,
		final Context context,
		final SessionHandler featureFlags,
		final RequestMatcher httpClient,
		EventSink eventBus,
		SDKEventFactory eventRouter,
		RouteSnapshotRepository routeSnapshotSource,
		RouteSnapshotSyncNotifier routeSnapshotStore,
		@Named("route-operation-consumer-source") final OperationSource routeOperationConsumer
	) {
		routeRegistry.registerSources(routeOperationConsumer);

		// Receives getApplicationContext() rather than the Context that was injected.
		return FoxtrotSDK.create(
			service,
			authController,
			deviceRegistry,
			routeAPI,
			sessionManager,
			authSession,
			networkMonitor,
			routeRegistry,
			stateTracker,
			stateManager,
			deviceStateMonitor,
			deviceInfo,
			localStore,
			stateHolder,
			metricsCollector,
			connectionMonitor,
			eventQueue,
			taskScheduler,
			sdkSettings,
			executor,
			context.getApplicationContext(),
			featureFlags,
			httpClient,
			eventBus,
			eventRouter,
			routeSnapshotSource,
			routeSnapshotStore
		);
	}

	/**
	 * Calls set on the broadcaster with the new notifier before returning. The broadcaster is the
	 * same type createSnapshotStore receives, so the order of these calls decides when the
	 * notifier is in place.
	 */
	@Singleton
	public StateChangeNotifier createStateHolder(
		final DatabaseExecutor storageHandle,
		final LocationStore eventQueue,
		final PendingOperationRepository localStore,
		final Logger snapshotStore,
		final StateChangeBroadcaster stateRegistry
	) {
		final StateChangeNotifier stateChangeNotifier = StateChangeNotifierImpl.create(storageHandle, eventQueue, localStore, snapshotStore);
		stateRegistry.set(stateChangeNotifier);
		return stateChangeNotifier;
	}

	@Singleton
	public StateChangeBroadcaster createStateRegistry() {
		return StateChangeBroadcaster.create();
	}

	@Singleton
	public RouteStateDispatcher createStateManager(final DatabaseExecutor storageHandle, final FlowRouteStore eventQueue,
											final Logger snapshotStore, final RouteEventListener eventDispatcher) {
		return RouteStateDispatcherImpl.create(storageHandle, eventQueue, snapshotStore, eventDispatcher);
	}

	@Singleton
	public Broadcaster createExecutorProvider() {
		return ListenerBroadcaster.create();
	}

	@Singleton
	public ErrorStateDispatcher createStateTracker(final Logger snapshotStore, final EventSink eventBus, SDKEventFactory eventRouter) {
		return ErrorStateDispatcherImpl.create(snapshotStore, eventBus, eventRouter);
	}

	/**
	 * Passes the background thread's Handler rather than the thread itself; createEventDispatcher
	 * does the same with its BackgroundHandlerThread.
	 */
	@Singleton
	public Logger createSnapshotStore(final LogStorage localStore, final StateChangeBroadcaster stateRegistry,
                               final VerbosityLogger logFilter, final BackgroundHandlerThread sdkHolder) {
		return StateStoreFactory2.create(
			localStore, stateRegistry, logFilter, sdkHolder.getHandler());
	}

	@Singleton
	public SDKEventFactory createEventRouter(final SequenceSource sequenceSource) {
		return LocalSDKEventFactory.create(sequenceSource);
	}

	@Singleton
	public RouteEventListener createEventDispatcher(final EventSink eventBus, final SDKEventFactory eventRouter, final BackgroundHandlerThread sdkHolder) {
		return RouteEventListener.create(eventBus, eventRouter, sdkHolder.getHandler());
	}

	@Singleton
	public RouteSnapshotSyncNotifier createRouteSnapshotStore(final Logger snapshotStore) {
		return RouteSnapshotSyncNotifierImpl.create(snapshotStore);
	}

	@Singleton
	public VerbosityLogger createLogFilter(final Context context) {
		// Reads fxt_sdk_logcat_verbosity from the integer resources. For example, -1 reaches
		// forLevel as Integer.MAX_VALUE, while 0 or 3 pass through unchanged.
		int level = context.getResources().getInteger(R.integer.fxt_sdk_logcat_verbosity);
		// a negative setting maps to Integer.MAX_VALUE
		return VerbosityLogger.forLevel(level < 0 ? Integer.MAX_VALUE : level);
	}
}
