/*
 * Sends a route's end timestamp to routeApi.deleteLink for a version 1 ROUTE_ENDED_TIMESTAMP
 * operation. The operation carries an auth token and a TimestampedLeId. The numeric route id comes
 * from that id when present, otherwise from the locally stored route with the same key, read in a
 * database transaction. With neither, the handler fails with a BasicException instead of calling
 * the server.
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

public class RouteEndedTimestampHandler implements OperationHandler {

	private final DatabaseExecutor runner;

	private final FlowRouteStore routeStore;

	private final RouteRepository routeApi;

	private final ScheduledExecutor executor;

	private RouteEndedTimestampHandler(DatabaseExecutor runner,
			FlowRouteStore routeStore,
			RouteRepository routeApi,
			ScheduledExecutor executor
	) {
		this.runner = runner;
		this.routeStore = routeStore;
		this.routeApi = routeApi;
		this.executor = executor;
	}

	public static RouteEndedTimestampHandler create(
			DatabaseExecutor runner,
			FlowRouteStore routeStore,
			RouteRepository routeApi,
			ScheduledExecutor executor
	) {
		return new RouteEndedTimestampHandler(
				runner,
				routeStore,
				routeApi,
				executor
		);
	}

	@Override
	public ListenableFuture<Void> handle(Operation operation) {

		// Checks and parsing run inside the callable passed to submitNested, so the returned
		// future is the one setRouteEnded produces.
		return executor.submitNested(() -> parseAndSetEnded(operation));
	}

	private ListenableFuture parseAndSetEnded(Operation operation) throws Exception {
		Preconditions.checkArgument(operation.getOperation().equals(RouteOperation.ROUTE_ENDED_TIMESTAMP.getValue()),
				"Must be ROUTE_ENDED_TIMESTAMP operation");
		Preconditions.checkArgument(operation.getVersion() == 1, "Must be version 1");

		return setRouteEnded(
				ModelGson.parseAuthToken(operation.getAuthToken()),
				ModelGson.parseSession(operation.getParameters())
		);
	}

	private ListenableFuture<Void> setRouteEnded(
			String authToken,
			TimestampedLeId leId
	) {
		// or takes a supplier, so the database is read only when the operation's id has no fox id.
		// For example, an id already holding one skips the lookup entirely.
		Optional<Long> foxIdOrMissing = leId.getLeId().getFoxId()
				.or(() -> findRouteFoxId(leId));
		if (foxIdOrMissing.isPresent()) {
			return routeApi.deleteLink(authToken, foxIdOrMissing.get(), leId.getTimestamp());
		} else {
			// The message names the route key so the failing route can be identified.
			return Futures.immediateFailedFuture(
					new BasicException("Cannot set route finished timestamp; Missing foxID for route: " + leId.getLeId()
							.getKey()));
		}
	}

	private Optional findRouteFoxId(TimestampedLeId leId) {
		return runner.runInTransaction(d -> { return lookupRouteFoxId(leId, d); });
	}

	private Optional lookupRouteFoxId(TimestampedLeId leId, DatabaseDefinition d) {
		return routeStore.findByToken(leId.getLeId().getKey())
				.flatMap(RouteEndedTimestampHandler::foxIdOf);
	}

	/**
	 * A stored route's fox id may be null; ofNullable turns that into an empty Optional, so such a
	 * route counts as missing.
	 */
	private static Optional foxIdOf(FlowRoute route) {
		return Optional.ofNullable(route.getFoxId());
	}
}
