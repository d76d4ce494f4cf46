/*
 * Reports a route start to routeApi.saveLink for a version 1 START_ROUTE operation, using the auth
 * token and the TimestampedLeId it carries. The numeric route id is taken from that id or, when
 * absent, from the stored route with the same key, read in a database transaction. With neither, a
 * BasicException fails the handler without a server call.
 */
package io.foxtrot.android.sdk.internal;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;

import io.foxtrot.android.sdk.models.route.FlowRoute;
import io.foxtrot.android.sdk.operations.models.Operation;
import io.foxtrot.android.sdk.operations.models.TimestampedLeId;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.google.guava.base.Preconditions;
import io.foxtrot.deps.google.guava.util.concurrent.Futures;
import io.foxtrot.deps.google.guava.util.concurrent.ListenableFuture;

public class StartRouteHandler implements OperationHandler {

	private final DatabaseExecutor runner;

	private final FlowRouteStore routeStore;

	private final RouteRepository routeApi;

	private final ScheduledExecutor executor;

	private StartRouteHandler(DatabaseExecutor runner,
			FlowRouteStore routeStore,
			RouteRepository routeApi,
			ScheduledExecutor executor
	) {
		this.runner = runner;
		this.routeStore = routeStore;
		this.routeApi = routeApi;
		this.executor = executor;
	}

	public static StartRouteHandler create(
			DatabaseExecutor runner,
			FlowRouteStore routeStore,
			RouteRepository routeApi,
			ScheduledExecutor executor
	) {
		return new StartRouteHandler(
				runner,
				routeStore,
				routeApi,
				executor
		);
	}

	@Override
	public ListenableFuture<Void> handle(Operation operation) {

		// Validation and parsing run in the callable handed to submitNested, and the future from
		// startRoute2 becomes the handler's result.
		return executor.submitNested(() -> handleAsync(operation));
	}

	private ListenableFuture handleAsync(
			Operation operation
	) throws Exception {
		Preconditions.checkArgument(operation.getOperation().equals(RouteOperation.START_ROUTE.getValue()),
				"Must be START_ROUTE operation");
		Preconditions.checkArgument(operation.getVersion() == 1, "Must be version 1");

		return startRoute2(
				ModelGson.parseAuthToken(operation.getAuthToken()),
				ModelGson.parseSession(operation.getParameters())
		);
	}

	private ListenableFuture<Void> startRoute2(
			String authToken,
			TimestampedLeId leId
	) {
		// The supplier passed to or runs only when the id lacks a fox id, so routes already
		// carrying one never touch the database.
		Optional<Long> foxIdOrMissing = leId.getLeId().getFoxId()
				.or(() -> findRouteFoxId(leId));
		if (foxIdOrMissing.isPresent()) {
			// saveLink receives the timestamp the operation carried, just as
			// RouteEndedTimestampHandler passes its timestamp to deleteLink.
			return routeApi.saveLink(authToken, foxIdOrMissing.get(), leId.getTimestamp());
		} else {
			return Futures.immediateFailedFuture(
					new BasicException("Cannot startRoute(); Missing foxID for route: " + leId.getLeId()
							.getKey()));
		}
	}

	private Optional findRouteFoxId(TimestampedLeId leId) {
		return runner.runInTransaction(d -> { return lookupRouteFoxId(leId, d); });
	}

	/**
	 * The stored route is found by the route key, and one whose fox id is null counts as missing.
	 */
	private Optional lookupRouteFoxId(TimestampedLeId leId, DatabaseDefinition d) {
		return routeStore.findByToken(leId.getLeId().getKey())
				.flatMap(StartRouteHandler::foxIdOf);
	}

	private static Optional foxIdOf(FlowRoute route) {
		return Optional.ofNullable(route.getFoxId());
	}
}
