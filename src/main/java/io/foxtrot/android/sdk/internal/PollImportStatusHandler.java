/*
 * Waits for a server-side route import to finish, then fetches the imported route and stores it
 * locally. A SettableFuture is completed by a chain of scheduled status checks keyed by the
 * transaction id. If that chain fails for any reason other than a CausedException, which the poll
 * loop sets when it runs out of iterations, the route id is looked up by queue group instead. The
 * resolved id is used to fetch RouteDetails, which are saved in a database transaction followed by
 * a route-state refresh. handle then drops the result to return a Void future.
 */
package io.foxtrot.android.sdk.internal;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;

import io.foxtrot.android.sdk.models.route.FlowRoute;
import io.foxtrot.android.sdk.operations.models.Operation;
import io.foxtrot.android.sdk.operations.models.TxidQueueGroup;
import io.foxtrot.android.sdk.state.RouteStateDispatcher;
import io.foxtrot.common.core.models.AssignmentRecord;
import io.foxtrot.common.core.models.JobResult;
import io.foxtrot.common.core.models.ResultStatus;
import io.foxtrot.common.core.models.route.RouteDetails;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.google.guava.base.Preconditions;
import io.foxtrot.deps.google.guava.util.concurrent.FutureCallback;
import io.foxtrot.deps.google.guava.util.concurrent.ListenableFuture;
import io.foxtrot.deps.google.guava.util.concurrent.SettableFuture;

import java.util.concurrent.TimeUnit;

public class PollImportStatusHandler implements OperationHandler {

	private final DatabaseExecutor runner;

	private final FlowRouteStore routeStore;

	private final RouteRepository routeApi;

	private final RouteStateDispatcher routeState;

	private final ScheduledExecutor executor;

	/**
	 * Supplies the polling base interval in milliseconds and the cap on status requests.
	 */
	private final OperationConfig config;

	private PollImportStatusHandler(
			DatabaseExecutor runner,
			FlowRouteStore routeStore,
			RouteRepository routeApi,
			RouteStateDispatcher routeState,
			ScheduledExecutor executor,
			OperationConfig config

	) {
		this.runner = runner;
		this.routeStore = routeStore;
		this.routeApi = routeApi;
		this.routeState = routeState;
		this.executor = executor;
		this.config = config;
	}

	public static PollImportStatusHandler create(
			DatabaseExecutor runner,
			FlowRouteStore routeStore,
			RouteRepository routeApi, RouteStateDispatcher routeState,
			ScheduledExecutor executor,
			OperationConfig config
	) {
		return new PollImportStatusHandler(
				runner,
				routeStore,
				routeApi,
				routeState,
				executor,
				config
		);
	}

	@Override
	public ListenableFuture<Void> handle(Operation operation) {
		ListenableFuture<RouteDetails> handle = handleAsync(operation);

		// handleAsync yields the stored route; the handler contract only needs completion, so
		// toVoid maps it to null.
		return executor.transform(handle, PollImportStatusHandler::toVoid);
	}

	ListenableFuture<RouteDetails> handleAsync(
			Operation operation
	) {
		return executor.submitNested(() -> parseAndPoll(operation));
	}

	private ListenableFuture parseAndPoll(Operation operation) throws Exception {
		// Only version 1 POLL_IMPORT_ROUTE_STATUS operations pass; anything else fails with
		// IllegalArgumentException inside the submitted callable.
		Preconditions.checkArgument(operation.getOperation().equals(RouteOperation.POLL_IMPORT_ROUTE_STATUS.getValue()),
				"Must be POLL_IMPORT_ROUTE_STATUS operation");
		Preconditions.checkArgument(operation.getVersion() == 1, "Must be version 1");

		return pollRouteImport(
				ModelGson.parseCoordinates(operation.getAuthToken()),
				ModelGson.parseTransactionRef(operation.getParameters())
		);
	}

	private ListenableFuture<RouteDetails> pollRouteImport(
			AssignmentRecord assignment,
			TxidQueueGroup group
	) {
		// Steps run in this order: poll by transaction id; on failure, recover by queue group;
		// then fetch and store the route for whichever id was obtained.
		ListenableFuture<Long> foxIdFuture = requestImportStatus(assignment, group.getTxid());
		ListenableFuture<Long> recoveredFoxIdFuture =
				executor.catchingAsync(foxIdFuture, Exception.class, e -> retryAfterFailure(assignment, group, e));
		ListenableFuture routeDetailsOptionalFuture =
				executor.transformAsync(recoveredFoxIdFuture, id -> fetchImportedRoute(assignment, id));
		return executor.transform(routeDetailsOptionalFuture, this::unwrapRoute);
	}

	private ListenableFuture retryAfterFailure(AssignmentRecord assignment, TxidQueueGroup group, Exception e)
			throws Exception {
		// In the poll loop, a CausedException comes only from hitting the iteration cap. It skips
		// the queue-group lookup and fails the chain directly.
		if (e instanceof CausedException) {
			throw Exceptions.asRuntime(e);
		}
		return recoverImportStatus(assignment, group.getQueueGroup(), e);
	}

	private ListenableFuture fetchImportedRoute(AssignmentRecord assignment, Long id) throws Exception {
		return routeApi.findRoute(assignment.getAssignment(), id);
	}

	/**
	 * findRoute yields an Optional; an empty one makes get() throw, failing the chain before
	 * anything is stored.
	 */
	private RouteDetails unwrapRoute(Optional<RouteDetails> routeDetails) {
		return storeRoute(routeDetails.get());
	}

	private ListenableFuture<Long> requestImportStatus(
			AssignmentRecord assignment,
			String importId
	) {
		// The promise is completed only from the scheduled polls and their callbacks, so it is
		// returned while still pending.
		SettableFuture<Long> foxIdPromise = SettableFuture.create();

		startPolling(assignment, foxIdPromise, importId);

		return foxIdPromise;
	}

	private ListenableFuture<Long> recoverImportStatus(
			AssignmentRecord assignment,
			String routeClientId,
			Exception e
	) {
		ListenableFuture<Optional<Long>> routeFoxIdFuture = routeApi.findRouteId(assignment.getAssignment(), routeClientId);
		// If the queue-group lookup finds nothing, the original polling error is rethrown, so
		// callers see why polling failed rather than a new error.
		return executor.transform(routeFoxIdFuture, d -> requireImportStatus(e, d));
	}

	private static Long requireImportStatus(Exception e, Optional<Long> routeFoxId) {
		if (!routeFoxId.isPresent()) {
			throw Exceptions.asRuntime(e);
		}
		return routeFoxId.get();
	}

	private void startPolling(AssignmentRecord assignment, SettableFuture<Long> future, String importId) {
		// The first wait is one interval, and the step starts at two intervals.
		schedulePoll(assignment,
				future,
				importId,
				config.getImportRouteCheckStatusIntervalInMillis(),
				config.getImportRouteCheckStatusIntervalInMillis() * 2L,
				1
		);
	}

	private void schedulePoll(
			AssignmentRecord assignment,
			SettableFuture<Long> future,
			String importId,
			long delay,
			long increment,
			int it
	) {
		// pollWithDelay takes increment before delay, the reverse of this method's parameter
		// order.
		executor.scheduleRunnable(
				() -> pollWithDelay(assignment, future, importId, increment, delay, it),
				delay,
				TimeUnit.MILLISECONDS
		);
	}

	private void pollWithDelay(
			AssignmentRecord assignment, SettableFuture future, String importId, long increment, long delay, int it
	) {
		// nextDelay reaches checkImportStatus as its delay, and on a PENDING result it is passed
		// into schedulePoll's increment slot.
		long nextDelay = delay + increment;
		// Catching here turns a synchronous failure while starting the status request into a
		// failed promise, instead of an exception thrown inside the scheduled runnable that could
		// leave the promise uncompleted.
		try {
			checkImportStatus(assignment, future, importId, increment, nextDelay, it);
		} catch (Exception e) {
			future.setException(e);
		}
	}

	private void checkImportStatus(
			AssignmentRecord assignment,
			SettableFuture future,
			String importId,
			long increment,
			long delay,
			int it
	) {
		ListenableFuture<Optional<JobResult>> statusFuture =
				routeApi.findImportStatus(assignment.getAssignment().getAuthToken(), importId);
		executor.addCallback(statusFuture, new FutureCallback<Optional<JobResult>>() {
			@Override
			public void onSuccess(Optional<JobResult> result) {

				// An empty status fails the promise with a ContextException, which is not a
				// CausedException, so the queue-group recovery then runs.
				if (!result.isPresent()) {
					ContextException error = new ContextException("Error during import");
					error.withAttribute("error", "Empty route import status");

					future.setException(error);
				} else {

					if (result.get().getStatus() == ResultStatus.PENDING) {
						// it counts status requests starting at 1. With a maximum of 3, the third
						// PENDING result fails the promise with CausedException and no fourth
						// request is made.
						if (it >= config.getImportRouteCheckStatusMaxIteration()) {

							future.setException(new CausedException());
						} else {
							// The increment and delay are passed into schedulePoll's delay and
							// increment slots. Each wait therefore equals the previous step, and
							// each new step is the sum of the two. With a 1000 ms interval, the
							// polls fire after 1000, 2000, 3000, 5000 and 8000 ms.
							schedulePoll(assignment, future, importId, increment, delay, it + 1);
						}
					} else if (result.get().getStatus() == ResultStatus.SUCCESS) {

						// SUCCESS completes the promise with the numeric id held in the result's
						// value.
						future.set(result.get().getValue().get());
					} else {
						// Any other status fails with a ContextException whose error attribute
						// holds the server's message, or a blank value when none is given.
						ContextException error = new ContextException("Error during import");
						error.withAttribute("error", result.get().getMessage().orElse(""));

						future.setException(error);
					}
				}
			}

			@Override
			public void onFailure(Throwable t) {
				// Failures of the status request itself are passed through unchanged; those that
				// are Exceptions then go to the queue-group recovery.
				future.setException(t);
			}
		});
	}

	private RouteDetails storeRoute(RouteDetails fetchedRoute) {

		// Creating the local route and refreshing route state happen in one transaction. The
		// created FlowRoute is returned as the RouteDetails result.
		return runner.runInTransaction(d -> { return convertRoute(fetchedRoute, d); });
	}

	private FlowRoute convertRoute(
			RouteDetails fetchedRoute,
			DatabaseDefinition d
	) {
		FlowRoute route = routeStore.createFlowRouteFromDetails(fetchedRoute);

		routeState.refreshRoutes();

		return route;
	}

	private static Void toVoid(RouteDetails route) {
		return null;
	}
}
