/*
 * Records a finished snapshot upload with routeApi.recordEvent and then settles local bookkeeping.
 * After a successful call, the snapshot notifier is told the upload completed and the snapshot id
 * is removed from uploadTracker. After a failure, the id is removed only for FullException or
 * BasicException, and the error is always rethrown so the handler's future still fails. The
 * route's numeric id comes from the snapshot key or, failing that, from the stored route with the
 * same route id.
 */
package io.foxtrot.android.sdk.internal;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;

import io.foxtrot.android.sdk.models.route.FlowRoute;
import io.foxtrot.android.sdk.operations.models.Operation;
import io.foxtrot.android.sdk.operations.models.RouteSnapshotKey;
import io.foxtrot.android.sdk.route.snapshot.RouteSnapshotSyncNotifier;
import io.foxtrot.android.sdk.route.snapshot.SimpleRouteSnapshot;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.google.guava.base.Function;
import io.foxtrot.deps.google.guava.base.Preconditions;
import io.foxtrot.deps.google.guava.util.concurrent.ListenableFuture;

public class SnapshotUploadedHandler implements OperationHandler {

	private final DatabaseExecutor runner;

	private final FlowRouteStore routeStore;

	private final RouteRepository routeApi;

	private final ScheduledExecutor executor;

	private final RouteSnapshotSyncNotifier snapshotNotifier;

	private final IgnoredRouteFilter uploadTracker;

	private SnapshotUploadedHandler(
			DatabaseExecutor runner,
			FlowRouteStore routeStore,
			RouteRepository routeApi,
			ScheduledExecutor executor,
			RouteSnapshotSyncNotifier snapshotNotifier,
			IgnoredRouteFilter uploadTracker
	) {
		this.runner = runner;
		this.routeStore = routeStore;
		this.routeApi = routeApi;
		this.executor = executor;
		this.snapshotNotifier = snapshotNotifier;
		this.uploadTracker = uploadTracker;
	}

	public static SnapshotUploadedHandler create(
			DatabaseExecutor runner,
			FlowRouteStore routeStore,
			RouteRepository routeApi,
			ScheduledExecutor executor,
			RouteSnapshotSyncNotifier snapshotNotifier,
			IgnoredRouteFilter uploadTracker
	) {
		return new SnapshotUploadedHandler(
				runner,
				routeStore,
				routeApi,
				executor,
				snapshotNotifier,
				uploadTracker
		);
	}

	@Override
	public ListenableFuture<Void> handle(Operation operation) {
		return handleAsync(operation);
	}

	ListenableFuture<Void> handleAsync(
			Operation operation
	) {
		// Unlike the other handlers in this package, the checks and parsing run synchronously
		// here, so a wrong operation or version throws IllegalArgumentException straight from
		// handle.
		Preconditions.checkArgument(operation.getOperation().equals(RouteOperation.SNAPSHOT_UPLOADED.getValue()),
				"Must be SNAPSHOT_UPLOADED operation");
		Preconditions.checkArgument(operation.getVersion() == 1, "Must be version 1");

		String authToken = ModelGson.parseAuthToken(operation.getAuthToken());
		RouteSnapshotKey syncJobResult = ModelGson.parseSnapRecord(operation.getParameters());

		ListenableFuture uploadFuture = executor.submitNested(() -> uploadSnapshot(authToken, syncJobResult));
		ListenableFuture<Void> callbackFuture =
				executor.transform(uploadFuture, (Function<Void, Void>) d -> onUploadSuccess(syncJobResult, d));
		// catching wraps callbackFuture, so failures thrown by onUploadSuccess itself, from the
		// notifier or from deleteById, also reach onUploadFailure.
		return executor.catching(callbackFuture, Throwable.class, e -> onUploadFailure(syncJobResult, e));
	}

	private ListenableFuture uploadSnapshot(String authToken, RouteSnapshotKey syncJobResult) throws Exception {
		return markSnapshotUploaded(authToken, syncJobResult);
	}

	private Void onUploadSuccess(RouteSnapshotKey syncJobResult, Void d) {
		snapshotNotifier.notifyUploadComplete(SimpleRouteSnapshot.of(syncJobResult.getSnapshotId(),
				syncJobResult.getRouteId()));
		uploadTracker.deleteById(syncJobResult.getSnapshotId());

		return null;
	}

	private Void onUploadFailure(RouteSnapshotKey syncJobResult, Throwable e) {
		// Example: a BasicException from recordEvent removes the snapshot id from uploadTracker
		// before rethrowing; any other error leaves the id tracked.
		if (e instanceof FullException || e instanceof BasicException) {
			uploadTracker.deleteById(syncJobResult.getSnapshotId());
		}

		throw Exceptions.asRuntime(e);
	}

	private ListenableFuture<Void> markSnapshotUploaded(String authToken, RouteSnapshotKey syncJobResult) {
		Optional<Long> foxId = syncJobResult.getFoxId();
		// Unlike StartRouteHandler, a missing id does not fail here: recordEvent is called with an
		// empty Optional when neither the key nor the stored route has one.
		if (!syncJobResult.getFoxId().isPresent()) {
			foxId = runner.runInTransaction((d) -> { return lookupRouteFoxId(syncJobResult, d); });
		}

		return routeApi.recordEvent(
				authToken,
				syncJobResult.getSnapshotId(),
				syncJobResult.getRouteId(),
				foxId,
				syncJobResult.getSnapTimeMillis()
		);
	}

	private Optional lookupRouteFoxId(RouteSnapshotKey syncJobResult, DatabaseDefinition d) {
		return routeStore.findByToken(syncJobResult.getRouteId())
				.flatMap(SnapshotUploadedHandler::foxIdOf);
	}

	/**
	 * ofNullable maps a route without a fox id to an empty Optional.
	 */
	private static Optional foxIdOf(FlowRoute route) {
		return Optional.ofNullable(route.getFoxId());
	}
}
