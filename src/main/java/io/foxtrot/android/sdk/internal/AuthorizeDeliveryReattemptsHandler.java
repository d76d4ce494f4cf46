package io.foxtrot.android.sdk.internal;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;

import io.foxtrot.android.sdk.operations.models.Envelope;
import io.foxtrot.android.sdk.operations.models.Operation;
import io.foxtrot.common.core.models.AssignmentRecord;
import io.foxtrot.deps.google.guava.base.Function;
import io.foxtrot.deps.google.guava.base.Preconditions;
import io.foxtrot.deps.google.guava.collect.Multimap;
import io.foxtrot.deps.google.guava.util.concurrent.Futures;
import io.foxtrot.deps.google.guava.util.concurrent.ListenableFuture;

import java.util.Map;

/**
 * Performs a computeDurations with the provided delivery reattempts against the API, and then stores the
 * created foxIds in the local database for tracking.
 */
public class AuthorizeDeliveryReattemptsHandler implements OperationHandler {
    private final DatabaseExecutor database;
    private final FlowRouteStore deliveryStore;
    private final RouteRepository deliveryApi;
    private final ScheduledExecutor executor;

    private AuthorizeDeliveryReattemptsHandler(
            DatabaseExecutor database,
            FlowRouteStore deliveryStore,
            RouteRepository deliveryApi,
            ScheduledExecutor executor
    ) {
        this.database = database;
        this.deliveryStore = deliveryStore;
        this.deliveryApi = deliveryApi;
        this.executor = executor;
    }

    public static AuthorizeDeliveryReattemptsHandler create(
            DatabaseExecutor database,
            FlowRouteStore deliveryStore,
            RouteRepository deliveryApi,
            ScheduledExecutor executor
    ) {
        return new AuthorizeDeliveryReattemptsHandler(database, deliveryStore, deliveryApi, executor);
    }

    @Override
    public ListenableFuture<Void> handle(Operation operation) {
        return handleAsync(operation);
    }

    ListenableFuture<Void> handleAsync(Operation operation) {
        // As in AddDeliveryAttemptsHandler, the checks and decoding run inside the submitted task.
        return executor.submitNested(() -> authorizeReattempts(operation));
    }

    private ListenableFuture authorizeReattempts(Operation operation) throws Exception {
        // Only AUTHORIZE_DELIVERY_REATTEMPTS at version 1 is accepted. Anything else throws
        // IllegalArgumentException before any decoding.
        Preconditions.checkArgument(
                operation.getOperation().equals(RouteOperation.AUTHORIZE_DELIVERY_REATTEMPTS.getValue()),
                "Must be AUTHORIZE_DELIVERY_REATTEMPTS operation"
        );
        Preconditions.checkArgument(operation.getVersion() == 1, "Must be version 1");
        return authorizeAttempts(ModelGson.parseCoordinates(operation.getAuthToken()), ModelGson.parseEnvelope(operation.getParameters()));
    }

    /**
     * Shares key loading and foxId resolution with AddDeliveryAttemptsHandler. Unlike that
     * handler, the resolved values go to computeDurations as they are, without
     * RouteWithOperatingHours::of, so the two differ in more than the operation check.
     */
    private ListenableFuture<Void> authorizeAttempts(AssignmentRecord assignment, Envelope envelope) {
        // Step 1: Load the locally stored foxIds for the TimestampedKeys in the envelope.
        Map<String, Long> oldFoxIds = AddDeliveryAttemptsHandler.loadFoxIds(database, deliveryStore, envelope.getAttempts().keySet());

        // Step 2: Resolve the TimestampedKeys we received in the envelope to a Multimap keyed by foxId
        // that can be passed to the API.
        Multimap works =
                AddDeliveryAttemptsHandler.resolveFoxIds(envelope.getAttempts(), oldFoxIds);

        // If this provisioned no deliveries, don't bother calling the API.
        if (works.isEmpty()) {
            return Futures.immediateFuture(null);
        }

        // Step 3: Call computeDurations.
        final ListenableFuture durations =
                deliveryApi.computeDurations(assignment.getAssignment(), works);

        // Step 4: Save the result returned by computeDurations().
        return executor.transform(durations, (Function<Map, Void>) this::saveFoxIdsTask);
    }

    /**
     * Adapter for transform. The raw Map reply is taken to be key strings to foxIds, and null is
     * returned to satisfy Function<Map, Void>.
     */
    private Void saveFoxIdsTask(Map foxIds) {
        saveFoxIds(foxIds);
        return null;
    }

    /**
     * Runs only after computeDurations completes. An empty reply still goes through
     * runInTransaction.
     */
    private void saveFoxIds(Map<String, Long> foxIds) {
        database.runInTransaction(d -> { saveFoxIdsIn(foxIds, d); });
    }

    private void saveFoxIdsIn(Map<String, Long> foxIds, DatabaseDefinition definition) {
        this.deliveryStore.updateSequences(foxIds);
    }
}
