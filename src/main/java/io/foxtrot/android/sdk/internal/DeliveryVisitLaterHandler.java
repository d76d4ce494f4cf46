/*
 * Validates one operation, parses its auth token into an AssignmentRecord and its parameters into
 * an Envelope whose attempts are keyed by string, and resolves those keys to stored numeric ids
 * with AddDeliveryAttemptsHandler's helpers. The resolved attempts go to
 * routeApi.computeDurations. The map that call returns is then written into routeStore's sequences
 * inside a database transaction. So the remote call always comes before the local write, and
 * nothing is sent or written when no attempt resolves.
 */
package io.foxtrot.android.sdk.internal;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;

import io.foxtrot.android.sdk.operations.models.Envelope;
import io.foxtrot.android.sdk.operations.models.Operation;
import io.foxtrot.common.core.models.AssignmentRecord;
import io.foxtrot.common.core.models.route.AttemptWithOperatingHours;
import io.foxtrot.deps.google.guava.base.Preconditions;
import io.foxtrot.deps.google.guava.collect.Multimap;
import io.foxtrot.deps.google.guava.util.concurrent.Futures;
import io.foxtrot.deps.google.guava.util.concurrent.ListenableFuture;

import java.util.Map;

public class DeliveryVisitLaterHandler implements OperationHandler {

	/**
	 * Used twice: once to load stored ids for the attempt keys, and later to wrap the sequence
	 * update in a transaction.
	 */
	private final DatabaseExecutor deliveryRunner;

	private final FlowRouteStore routeStore;

	private final RouteRepository routeApi;

	private final ScheduledExecutor executor;

	private DeliveryVisitLaterHandler(
			DatabaseExecutor deliveryRunner,
			FlowRouteStore routeStore,
			RouteRepository routeApi,
			ScheduledExecutor executor
	) {
		this.deliveryRunner = deliveryRunner;
		this.routeStore = routeStore;
		this.routeApi = routeApi;
		this.executor = executor;
	}

	public static DeliveryVisitLaterHandler create(
			DatabaseExecutor deliveryRunner,
			FlowRouteStore routeStore,
			RouteRepository routeApi,
			ScheduledExecutor executor
	) {
		return new DeliveryVisitLaterHandler(
				deliveryRunner,
				routeStore,
				routeApi,
				executor
		);
	}

	@Override
	public ListenableFuture<Void> handle(Operation operation) {
		return handleAsync(operation);
	}

	ListenableFuture<Void> handleAsync(
			Operation operation
	) {
		// Validation and parsing run inside the callable given to submitNested, not in handleAsync
		// itself. The handler's result is the future that callable returns.
		return executor.submitNested(() -> parseAndMarkVisitLater(operation));
	}

	private ListenableFuture parseAndMarkVisitLater(Operation operation) throws Exception {
		// Anything but a version 1 MARK_DELIVERY_TO_VISIT_LATER operation fails here with
		// IllegalArgumentException, before either parse runs.
		Preconditions.checkArgument(operation.getOperation().equals(RouteOperation.MARK_DELIVERY_TO_VISIT_LATER.getValue()),
				"Must be MARK_DELIVERY_TO_VISIT_LATER operation");
		Preconditions.checkArgument(operation.getVersion() == 1, "Must be version 1");

		return markVisitLater(
				ModelGson.parseCoordinates(operation.getAuthToken()),
				ModelGson.parseEnvelope(operation.getParameters())
		);
	}

	private ListenableFuture<Void> markVisitLater(AssignmentRecord assignment, Envelope envelope) {
		// foxIds holds the attempt keys found locally. resolveFoxIds regroups the envelope's
		// attempts under those numeric ids in a Multimap, so one id may hold several attempts.
		Map<String, Long> foxIds =
				AddDeliveryAttemptsHandler.loadFoxIds(deliveryRunner, routeStore, envelope.getAttempts().keySet());
		Multimap<Long, AttemptWithOperatingHours> ids = AddDeliveryAttemptsHandler.resolveFoxIds(envelope.getAttempts(), foxIds);

		// With no resolved entries, the handler completes at once with null and routeApi is never
		// called.
		if (ids.isEmpty()) {
			return Futures.immediateFuture(null);
		}
		// The write to routeStore is chained on this future, so it starts only once the remote
		// result is available.
		ListenableFuture<Map<String, Long>> future = routeApi.computeDurations(assignment.getAssignment(), ids);
		return executor.transform(future, this::afterRouteUpdate);
	}

	private Void afterRouteUpdate(Map<String, Long> foxIds) {
		updateDeliveryRoutes(foxIds);

		return null;
	}

	private void updateDeliveryRoutes(Map<String, Long> foxIds) {
		// Keeps the sequence update inside one runInTransaction call rather than writing outside a
		// transaction.
		deliveryRunner.runInTransaction(d -> { applyDeliveryUpdates(foxIds, d); });
	}

	private void applyDeliveryUpdates(Map<String, Long> foxIds, DatabaseDefinition d) {
		routeStore.updateSequences(foxIds);
	}
}
