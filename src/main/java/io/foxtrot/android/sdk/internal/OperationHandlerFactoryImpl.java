/*
 * Builds every operation handler from one set of twelve dependencies held for the factory's
 * lifetime, passing each handler only the subset it uses. Several interface methods forward to
 * public helpers whose names do not match the handler they return, so read the create call inside
 * a helper to see what it builds. Nothing is cached: every call invokes the handler's create
 * again. Only the import-status handler receives the OperationConfig.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.route.snapshot.RouteSnapshotSyncNotifier;
import io.foxtrot.android.sdk.state.RouteStateDispatcher;

public class OperationHandlerFactoryImpl implements OperationHandlerFactory {

	private final DatabaseExecutor runner;

	private final FlowRouteStore routeStore;

	private final RouteSyncer snapshotStore;

	private final DriverRouteService<DeviceInfo> routeProvider;

	private final RouteRepository routeApi;

	private final RouteStateDispatcher routeState;

	private final ScheduledExecutor asyncExecutor;

	private final DataSyncApi networkRouteStore;

	private final SyncService connectivityChecker;

	private final TemporalRouteMetaStore snapshotRepository;

	private final RouteSnapshotSyncNotifier snapshotFileStore;

	private final IgnoredRouteFilter uploadTracker;

	private OperationHandlerFactoryImpl(
			DatabaseExecutor runner,
			FlowRouteStore routeStore,
			RouteSyncer snapshotStore,
			DriverRouteService<DeviceInfo> routeProvider,
			RouteRepository routeApi,
			RouteStateDispatcher routeState,
			ScheduledExecutor asyncExecutor,
			DataSyncApi networkRouteStore,
			SyncService connectivityChecker,
			TemporalRouteMetaStore snapshotRepository,
			RouteSnapshotSyncNotifier snapshotFileStore,
			IgnoredRouteFilter uploadTracker
	) {
		this.runner = runner;
		this.routeStore = routeStore;
		this.snapshotStore = snapshotStore;
		this.routeProvider = routeProvider;
		this.routeApi = routeApi;
		this.routeState = routeState;
		this.asyncExecutor = asyncExecutor;
		this.networkRouteStore = networkRouteStore;
		this.connectivityChecker = connectivityChecker;
		this.snapshotRepository = snapshotRepository;
		this.snapshotFileStore = snapshotFileStore;
		this.uploadTracker = uploadTracker;
	}

	/**
	 * Arguments are forwarded positionally, so the parameter names here differ from the field
	 * names: routeStore1 becomes snapshotStore, routeStore2 becomes networkRouteStore, and
	 * snapshotStore becomes snapshotRepository. When adding or reordering a dependency, match by
	 * type (RouteSyncer, DataSyncApi, TemporalRouteMetaStore), not by name.
	 */
	public static OperationHandlerFactory create(
			DatabaseExecutor runner,
			FlowRouteStore routeStore,
			RouteSyncer routeStore1,
			DriverRouteService<DeviceInfo> routeProvider,
			RouteRepository routeApi,
			RouteStateDispatcher routeState,
			ScheduledExecutor asyncExecutor,
			DataSyncApi routeStore2,
			SyncService connectivityChecker,
			TemporalRouteMetaStore snapshotStore,
			RouteSnapshotSyncNotifier snapshotFileStore,
			IgnoredRouteFilter uploadTracker

	) {

		return new OperationHandlerFactoryImpl(
				runner,
				routeStore,
				routeStore1,
				routeProvider,
				routeApi,
				routeState,
				asyncExecutor,
				routeStore2,
				connectivityChecker,
				snapshotStore,
				snapshotFileStore,
				uploadTracker
		);
	}

	/**
	 * Forwards to createPendingCheckHandler, which builds an ImportRouteHandler from routeApi,
	 * snapshotStore and asyncExecutor.
	 */
	@Override
	public OperationHandler createImportRouteHandler(OperationConfig config) {
		return createPendingCheckHandler(config);
	}

	@Override
	public OperationHandler createImportStatusHandler(OperationConfig config) {
		return createPollImportStatusHandler(config);
	}

	@Override
	public OperationHandler createAddDeliveryAttemptsHandler(OperationConfig config) {
		return createDeliveryRouteUpdateHandler(config);
	}

	/**
	 * Forwards to createRouteEndHandler, which builds an AuthorizeDeliveryReattemptsHandler. The
	 * undo and finish methods below follow the same forwarding pattern to differently named
	 * helpers.
	 */
	@Override
	public OperationHandler createAuthorizeDeliveryReattemptsHandler(OperationConfig config) {
		return createRouteEndHandler(config);
	}

	@Override
	public OperationHandler createUndoDeliveryAttemptsHandler(OperationConfig config) {
		return createRouteRemovalHandler(config);
	}

	@Override
	public OperationHandler createFinishRouteHandler(OperationConfig config) {
		return createRouteDeletionHandler(config);
	}

	/**
	 * Forwards to createRouteStatusHandler, which builds a SendDiagnosticHandler from
	 * networkRouteStore and connectivityChecker, with no executor.
	 */
	@Override
	public OperationHandler createSendDiagnosticHandler(OperationConfig config) {
		return createRouteStatusHandler(config);
	}

	/**
	 * The config argument is accepted but not passed on; the same holds for every builder here
	 * except createPollImportStatusHandler.
	 */
	public ImportRouteHandler createPendingCheckHandler(OperationConfig config) {
		return ImportRouteHandler.create(
				routeApi,
				snapshotStore,
				asyncExecutor
		);
	}

	/**
	 * This is the one builder that forwards config; PollImportStatusHandler reads its polling
	 * interval and its maximum iteration count from it.
	 */
	public PollImportStatusHandler createPollImportStatusHandler(OperationConfig config) {
		return PollImportStatusHandler.create(
				runner,
				routeStore,
				routeApi,
				routeState,
				asyncExecutor,
				config
		);
	}

	/**
	 * The visit-later, reattempt, undo, finish, route-done, start-route and ended-timestamp
	 * builders all pass these same four shared dependencies: runner, routeStore, routeApi and
	 * asyncExecutor.
	 */
	public AddDeliveryAttemptsHandler createDeliveryRouteUpdateHandler(OperationConfig config) {
		return AddDeliveryAttemptsHandler.create(
				runner,
				routeStore,
				routeApi,
				asyncExecutor
		);
	}

	@Override
	public OperationHandler createDeliveryVisitLaterHandler(OperationConfig config) {
		return DeliveryVisitLaterHandler.create(
				runner,
				routeStore,
				routeApi,
				asyncExecutor
		);
	}

	public AuthorizeDeliveryReattemptsHandler createRouteEndHandler(OperationConfig config) {
		return AuthorizeDeliveryReattemptsHandler.create(
				runner,
				routeStore,
				routeApi,
				asyncExecutor
		);
	}

	public UndoDeliveryAttemptsHandler createRouteRemovalHandler(OperationConfig config) {
		return UndoDeliveryAttemptsHandler.create(
				runner,
				routeStore,
				routeApi,
				asyncExecutor
		);
	}

	public FinishRouteHandler createRouteDeletionHandler(OperationConfig config) {
		return FinishRouteHandler.create(
				runner,
				routeStore,
				routeApi,
				asyncExecutor
		);
	}

	@Override
	public OperationHandler createSendDeviceInfoHandler(OperationConfig config) {
		// The only builder given routeProvider; SendDeviceInfoHandler uses asyncExecutor just to
		// run its work.
		return SendDeviceInfoHandler.create(routeProvider, asyncExecutor);
	}

	public SendDiagnosticHandler createRouteStatusHandler(OperationConfig config) {
		return SendDiagnosticHandler.create(
				networkRouteStore,
				connectivityChecker
		);
	}

	/**
	 * Builds a DeviceMetricsHandler from networkRouteStore alone, a different handler type from
	 * the one createSendDeviceInfoHandler returns.
	 */
	@Override
	public OperationHandler createDeviceInfoHandler(OperationConfig config) {
		return DeviceMetricsHandler.create(
				networkRouteStore
		);
	}

	/**
	 * Builds a TemporalRouteMetaHandler, the only handler that receives snapshotRepository.
	 */
	@Override
	public OperationHandler createRouteSyncHandler(OperationConfig config) {
		return TemporalRouteMetaHandler.create(
				snapshotRepository,
				networkRouteStore,
				asyncExecutor
		);
	}

	/**
	 * Builds a DeleteRouteHandler from the same four dependencies as the delivery handlers.
	 */
	@Override
	public OperationHandler createRouteDoneHandler(OperationConfig config) {
		return DeleteRouteHandler.create(
				runner,
				routeStore,
				routeApi,
				asyncExecutor
		);
	}

	/**
	 * The only builder given snapshotFileStore and uploadTracker. SnapshotUploadedHandler uses
	 * them to announce a finished upload and to drop the snapshot id from tracking.
	 */
	@Override
	public OperationHandler createSnapshotUploadedHandler(OperationConfig config) {
		return SnapshotUploadedHandler.create(
				runner,
				routeStore,
				routeApi,
				asyncExecutor,
				snapshotFileStore,
				uploadTracker
		);
	}

	@Override
	public OperationHandler createStartRouteHandler(OperationConfig config) {
		return StartRouteHandler.create(
				runner,
				routeStore,
				routeApi,
				asyncExecutor
		);
	}

	@Override
	public OperationHandler createRouteEndedTimestampHandler(OperationConfig config) {
		return RouteEndedTimestampHandler.create(
				runner,
				routeStore,
				routeApi,
				asyncExecutor
		);
	}
}
