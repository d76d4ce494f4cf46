/*
 * Assembles the FoxtrotSDK from an SdkModule and 28 providers, one for each parameter of
 * SdkModule.provideSdk, in the same order. On each get() it resolves every provider and forwards
 * the values to that method. Several fields are named for roles that differ from the types they
 * hold, so match them to module parameters by type and position. The module call registers the
 * route operation source with the NetworkOperationConsumerController before creating the SDK.
 * Because this factory caches nothing, every get() repeats both the registration and the creation.
 */
package io.foxtrot.android.sdk;

import android.content.Context;

import io.foxtrot.android.sdk.auth.controllers.LoginController;
import io.foxtrot.android.sdk.device.WakeLockController;
import io.foxtrot.android.sdk.device.metrics.MetricsRecorder;
import io.foxtrot.android.sdk.events.EventSink;
import io.foxtrot.android.sdk.internal.ApiClient;
import io.foxtrot.android.sdk.internal.CalibrationProvider;
import io.foxtrot.android.sdk.internal.DeliveryStatusReporter;
import io.foxtrot.android.sdk.internal.LogStorage;
import io.foxtrot.android.sdk.internal.FlowRouteStore;
import io.foxtrot.android.sdk.internal.NetworkOperationConsumerController;
import io.foxtrot.android.sdk.internal.OperationSource;
import io.foxtrot.android.sdk.internal.RequestMatcher;
import io.foxtrot.android.sdk.internal.RouteActivityController;
import io.foxtrot.android.sdk.internal.RouteFetcher;
import io.foxtrot.android.sdk.internal.SDKEventFactory;
import io.foxtrot.android.sdk.internal.ScheduledExecutor;
import io.foxtrot.android.sdk.internal.SessionHandler;
import io.foxtrot.android.sdk.internal.SessionManager;
import io.foxtrot.android.sdk.internal.Selection;
import io.foxtrot.android.sdk.internal.Syncable;
import io.foxtrot.android.sdk.internal.TemporalRouteMetaStore;
import io.foxtrot.android.sdk.internal.UserSettingsHolder;
import io.foxtrot.android.sdk.route.snapshot.RouteSnapshotRepository;
import io.foxtrot.android.sdk.route.snapshot.RouteSnapshotSyncNotifier;
import io.foxtrot.android.sdk.state.ErrorStateDispatcher;
import io.foxtrot.android.sdk.state.RouteStateDispatcher;
import io.foxtrot.android.sdk.state.StateChangeNotifier;
import io.foxtrot.deps.dagger.internal.Factory;
import io.foxtrot.deps.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvidesFoxtrotSdkFactory implements Factory {
	/**
	 * Set to true in the static block, so none of the constructor's checks ever throw. A null
	 * module or provider only fails, as a NullPointerException, when provideFoxtrotSdk
	 * dereferences it.
	 */
	private static final boolean assertionsDisabled;

	static {
		assertionsDisabled = true;
	}

	/**
	 * Module whose provideSdk performs the construction and the source registration; held for the
	 * factory's lifetime.
	 */
	private final SdkModule module;

	/**
	 * Supplies the RouteFetcher that provideSdk takes first, as service, and FoxtrotSDK.create
	 * also receives first.
	 */
	private final Provider<RouteFetcher> accountServiceProvider;

	/**
	 * Supplies the LoginController, second in both provideSdk and FoxtrotSDK.create.
	 */
	private final Provider<LoginController> authControllerProvider;

	private final Provider<DeliveryStatusReporter> deviceRegistryProvider;

	/**
	 * Supplies the ApiClient that provideSdk receives as routeAPI, fourth in both calls.
	 */
	private final Provider<ApiClient> apiClientProvider;

	private final Provider<SessionManager> sessionManagerProvider;

	/**
	 * Supplies the NetworkOperationConsumerController. Before building the SDK, provideSdk calls
	 * registerSources on it with the value from routeOperationConsumerProvider. It is sixth here,
	 * but eighth in FoxtrotSDK.create.
	 */
	private final Provider<NetworkOperationConsumerController> routeRegistryProvider;

	/**
	 * Supplies the Syncable, seventh here and also seventh in FoxtrotSDK.create.
	 */
	private final Provider<Syncable> networkMonitorProvider;

	/**
	 * Supplies the UserSettingsHolder. It is eighth here and in provideSdk, but provideSdk moves
	 * it to sixth when calling FoxtrotSDK.create.
	 */
	private final Provider<UserSettingsHolder> authSessionProvider;

	/**
	 * Supplies the ErrorStateDispatcher, the type SdkModule.createStateTracker returns.
	 */
	private final Provider<ErrorStateDispatcher> stateTrackerProvider;

	/**
	 * Supplies the RouteStateDispatcher, the type SdkModule.createStateManager returns.
	 */
	private final Provider<RouteStateDispatcher> stateManagerProvider;

	private final Provider<Selection> deviceStateMonitorProvider;

	private final Provider<WakeLockController> deviceInfoProvider;

	private final Provider<LogStorage> localStoreProvider;

	/**
	 * Supplies the StateChangeNotifier, the type SdkModule.createStateHolder returns after storing
	 * it in the broadcaster.
	 */
	private final Provider<StateChangeNotifier> stateHolderProvider;

	private final Provider<MetricsRecorder> metricsCollectorProvider;

	private final Provider<CalibrationProvider> connectionMonitorProvider;

	private final Provider<FlowRouteStore> eventQueueProvider;

	private final Provider<TemporalRouteMetaStore> taskSchedulerProvider;

	private final Provider<RouteActivityController> sdkSettingsProvider;

	private final Provider<ScheduledExecutor> mainExecutorProvider;

	/**
	 * Supplies a Context. provideSdk does not pass this object on; it passes the result of
	 * getApplicationContext() to FoxtrotSDK.create.
	 */
	private final Provider<Context> contextProvider;

	private final Provider<SessionHandler> featureFlagsProvider;

	private final Provider<RequestMatcher> httpClientProvider;

	private final Provider<EventSink> eventBusProvider;

	/**
	 * Supplies the SDKEventFactory, the type SdkModule.createEventRouter returns.
	 */
	private final Provider<SDKEventFactory> eventRouterProvider;

	private final Provider<RouteSnapshotRepository> routeSnapshotSourceProvider;

	/**
	 * Supplies the RouteSnapshotSyncNotifier, the type SdkModule.createRouteSnapshotStore builds
	 * from a Logger.
	 */
	private final Provider<RouteSnapshotSyncNotifier> routeSnapshotStoreProvider;

	/**
	 * Supplies the OperationSource qualified "route-operation-consumer-source". provideSdk only
	 * registers it with the controller and does not forward it to FoxtrotSDK.create.
	 */
	private final Provider<OperationSource> routeOperationConsumerProvider;

	@Override
	public Object get() {
		return provideFoxtrotSdk();
	}

	/**
	 * Only stores the providers and calls none of them, so nothing is built until get(). The
	 * parameter order matches provideSdk's parameter order, and create forwards its arguments in
	 * this same order.
	 */
	public ProvidesFoxtrotSdkFactory(
		final SdkModule module,
		final Provider<RouteFetcher> accountServiceProvider,
		final Provider<LoginController> authControllerProvider,
		final Provider<DeliveryStatusReporter> deviceRegistryProvider,
		final Provider<ApiClient> apiClientProvider,
		final Provider<SessionManager> sessionManagerProvider,
		final Provider<NetworkOperationConsumerController> routeRegistryProvider,
		final Provider<Syncable> networkMonitorProvider,
		final Provider<UserSettingsHolder> authSessionProvider,
		final Provider<ErrorStateDispatcher> stateTrackerProvider,
		final Provider<RouteStateDispatcher> stateManagerProvider,
		final Provider<Selection> deviceStateMonitorProvider,
		final Provider<WakeLockController> deviceInfoProvider,
		final Provider<LogStorage> localStoreProvider,
		final Provider<StateChangeNotifier> stateHolderProvider,
		final Provider<MetricsRecorder> metricsCollectorProvider,
		final Provider<CalibrationProvider> connectionMonitorProvider,
		final Provider<FlowRouteStore> eventQueueProvider,
		final Provider<TemporalRouteMetaStore> taskSchedulerProvider,
		final Provider<RouteActivityController> sdkSettingsProvider,
		final Provider<ScheduledExecutor> mainExecutorProvider,
		final Provider<Context> contextProvider,
		final Provider<SessionHandler> featureFlagsProvider,
		final Provider<RequestMatcher> httpClientProvider,
		Provider<EventSink> eventBusProvider,
		Provider<SDKEventFactory> eventRouterProvider,
		Provider<RouteSnapshotRepository> routeSnapshotSourceProvider,
		Provider<RouteSnapshotSyncNotifier> routeSnapshotStoreProvider,
		Provider<OperationSource> routeOperationConsumerProvider

	) {
		if (!assertionsDisabled && module == null) {
			throw new AssertionError();
		}
		this.module = module;
		if (!assertionsDisabled && accountServiceProvider == null) {
			throw new AssertionError();
		}
		this.accountServiceProvider = accountServiceProvider;
		if (!assertionsDisabled && authControllerProvider == null) {
			throw new AssertionError();
		}
		this.authControllerProvider = authControllerProvider;
		if (!assertionsDisabled && deviceRegistryProvider == null) {
			throw new AssertionError();
		}
		this.deviceRegistryProvider = deviceRegistryProvider;
		if (!assertionsDisabled && apiClientProvider == null) {
			throw new AssertionError();
		}
		this.apiClientProvider = apiClientProvider;
		if (!assertionsDisabled && sessionManagerProvider == null) {
			throw new AssertionError();
		}
		this.sessionManagerProvider = sessionManagerProvider;
		if (!assertionsDisabled && routeRegistryProvider == null) {
			throw new AssertionError();
		}
		this.routeRegistryProvider = routeRegistryProvider;
		if (!assertionsDisabled && networkMonitorProvider == null) {
			throw new AssertionError();
		}
		this.networkMonitorProvider = networkMonitorProvider;
		if (!assertionsDisabled && authSessionProvider == null) {
			throw new AssertionError();
		}
		this.authSessionProvider = authSessionProvider;
		if (!assertionsDisabled && stateTrackerProvider == null) {
			throw new AssertionError();
		}
		this.stateTrackerProvider = stateTrackerProvider;
		if (!assertionsDisabled && stateManagerProvider == null) {
			throw new AssertionError();
		}
		this.stateManagerProvider = stateManagerProvider;
		if (!assertionsDisabled && deviceStateMonitorProvider == null) {
			throw new AssertionError();
		}
		this.deviceStateMonitorProvider = deviceStateMonitorProvider;
		if (!assertionsDisabled && deviceInfoProvider == null) {
			throw new AssertionError();
		}
		this.deviceInfoProvider = deviceInfoProvider;
		if (!assertionsDisabled && localStoreProvider == null) {
			throw new AssertionError();
		}
		this.localStoreProvider = localStoreProvider;
		if (!assertionsDisabled && stateHolderProvider == null) {
			throw new AssertionError();
		}
		this.stateHolderProvider = stateHolderProvider;
		if (!assertionsDisabled && metricsCollectorProvider == null) {
			throw new AssertionError();
		}
		this.metricsCollectorProvider = metricsCollectorProvider;
		if (!assertionsDisabled && connectionMonitorProvider == null) {
			throw new AssertionError();
		}
		this.connectionMonitorProvider = connectionMonitorProvider;
		if (!assertionsDisabled && eventQueueProvider == null) {
			throw new AssertionError();
		}
		this.eventQueueProvider = eventQueueProvider;
		if (!assertionsDisabled && taskSchedulerProvider == null) {
			throw new AssertionError();
		}
		this.taskSchedulerProvider = taskSchedulerProvider;
		if (!assertionsDisabled && sdkSettingsProvider == null) {
			throw new AssertionError();
		}
		this.sdkSettingsProvider = sdkSettingsProvider;
		if (!assertionsDisabled && mainExecutorProvider == null) {
			throw new AssertionError();
		}
		this.mainExecutorProvider = mainExecutorProvider;
		if (!assertionsDisabled && contextProvider == null) {
			throw new AssertionError();
		}
		this.contextProvider = contextProvider;
		if (!assertionsDisabled && featureFlagsProvider == null) {
			throw new AssertionError();
		}
		this.featureFlagsProvider = featureFlagsProvider;

		if (!assertionsDisabled && httpClientProvider == null) {
			throw new AssertionError();
		}
		this.httpClientProvider = httpClientProvider;

		if (!assertionsDisabled && eventBusProvider == null) {
			throw new AssertionError();
		}
		this.eventBusProvider = eventBusProvider;

		if (!assertionsDisabled && eventRouterProvider == null) {
			throw new AssertionError();
		}
		this.eventRouterProvider = eventRouterProvider;

		if (!assertionsDisabled && routeSnapshotSourceProvider == null) {
			throw new AssertionError();
		}
		this.routeSnapshotSourceProvider = routeSnapshotSourceProvider;

		if (!assertionsDisabled && routeSnapshotStoreProvider == null) {
			throw new AssertionError();
		}
		this.routeSnapshotStoreProvider = routeSnapshotStoreProvider;

		if (!assertionsDisabled && routeOperationConsumerProvider == null) {
			throw new AssertionError();
		}
		this.routeOperationConsumerProvider = routeOperationConsumerProvider;
	}

	public FoxtrotSDK provideFoxtrotSdk() {
		return Preconditions.checkNotNull(module.provideSdk(accountServiceProvider.get(), authControllerProvider.get(), deviceRegistryProvider.get(),
				apiClientProvider.get(), sessionManagerProvider.get(), routeRegistryProvider.get(), networkMonitorProvider.get(),
				authSessionProvider.get(), stateTrackerProvider.get(), stateManagerProvider.get(),
				deviceStateMonitorProvider.get(), deviceInfoProvider.get(),
				localStoreProvider.get(), stateHolderProvider.get(), metricsCollectorProvider.get(), connectionMonitorProvider.get(),
				eventQueueProvider.get(), taskSchedulerProvider.get(), sdkSettingsProvider.get(), mainExecutorProvider.get(),
				contextProvider.get(), featureFlagsProvider.get(), httpClientProvider.get(), eventBusProvider.get(), eventRouterProvider.get(),
				routeSnapshotSourceProvider.get(), routeSnapshotStoreProvider.get(), routeOperationConsumerProvider.get()),
			"Cannot return null from a non-@Nullable @Provides method");
	}

	/**
	 * Static entry point typed as Factory<FoxtrotSDK>. It adds no logic and passes the module and
	 * all 28 providers to the constructor unchanged and in the same order.
	 */
	public static Factory<FoxtrotSDK> create(
		final SdkModule module,
		final Provider<RouteFetcher> accountServiceProvider,
		final Provider<LoginController> authControllerProvider,
		final Provider<DeliveryStatusReporter> deviceRegistryProvider,
		final Provider<ApiClient> apiClientProvider,
		final Provider<SessionManager> sessionManagerProvider,
		final Provider<NetworkOperationConsumerController> routeRegistryProvider,
		final Provider<Syncable> networkMonitorProvider,
		final Provider<UserSettingsHolder> authSessionProvider,
		final Provider<ErrorStateDispatcher> stateTrackerProvider,
		final Provider<RouteStateDispatcher> stateManagerProvider,
		final Provider<Selection> deviceStateMonitorProvider,
		final Provider<WakeLockController> deviceInfoProvider,
		final Provider<LogStorage> localStoreProvider,
		final Provider<StateChangeNotifier> stateHolderProvider,
		final Provider<MetricsRecorder> metricsCollectorProvider,
		final Provider<CalibrationProvider> connectionMonitorProvider,
		final Provider<FlowRouteStore> eventQueueProvider,
		final Provider<TemporalRouteMetaStore> taskSchedulerProvider,
		final Provider<RouteActivityController> sdkSettingsProvider,
		final Provider<ScheduledExecutor> mainExecutorProvider,
		final Provider<Context> contextProvider,
		final Provider<SessionHandler> featureFlagsProvider,
		final Provider<RequestMatcher> httpClientProvider,
		Provider<EventSink> eventBusProvider,
		Provider<SDKEventFactory> eventRouterProvider,
		Provider<RouteSnapshotRepository> routeSnapshotSourceProvider,
		Provider<RouteSnapshotSyncNotifier> routeSnapshotStoreProvider,
		Provider<OperationSource> routeOperationConsumerProvider) {
		return new ProvidesFoxtrotSdkFactory(
			module,
			accountServiceProvider,
			authControllerProvider,
			deviceRegistryProvider,
			apiClientProvider,
			sessionManagerProvider,
			routeRegistryProvider,
			networkMonitorProvider,
			authSessionProvider,
			stateTrackerProvider,
			stateManagerProvider,
			deviceStateMonitorProvider,
			deviceInfoProvider,
			localStoreProvider,
			stateHolderProvider,
			metricsCollectorProvider,
			connectionMonitorProvider,
			eventQueueProvider,
			taskSchedulerProvider,
			sdkSettingsProvider,
			mainExecutorProvider,
			contextProvider,
			featureFlagsProvider,
			httpClientProvider,
			eventBusProvider,
			eventRouterProvider,
			routeSnapshotSourceProvider,
			routeSnapshotStoreProvider,
			routeOperationConsumerProvider
		);
	}
}
