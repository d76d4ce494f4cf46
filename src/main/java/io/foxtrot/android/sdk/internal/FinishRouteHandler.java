/*
 * Handles FINISH_ROUTE operations at version 1 by resolving the route's foxId and passing it to
 * the route API's deleteRoute. handle submits the work through submitNested on the
 * ScheduledExecutor. The task checks the operation, then parses the assignment from the auth token
 * and the route reference from the parameters. It takes the id from the reference or, failing
 * that, from the local route store inside runInTransaction. The result is deleteRoute's future, or
 * a future already completed with null when no id is found.
 */
package io.foxtrot.android.sdk.internal;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;

import io.foxtrot.android.sdk.models.route.FlowRoute;
import io.foxtrot.android.sdk.operations.models.Operation;
import io.foxtrot.android.sdk.operations.models.QueueGroupHolder;
import io.foxtrot.common.core.models.AssignmentRecord;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.google.guava.base.Preconditions;
import io.foxtrot.deps.google.guava.util.concurrent.Futures;
import io.foxtrot.deps.google.guava.util.concurrent.ListenableFuture;

/**
 * Finishes the operation's route through the API, once its foxId is known.
 */
public class FinishRouteHandler implements OperationHandler {
    /**
     * Used only to run the fallback store lookup inside a transaction.
     */
    private final DatabaseExecutor database;
    private final FlowRouteStore deliveryStore;
    /**
     * Its deleteRoute method is the only remote call this handler makes.
     */
    private final RouteRepository routeApi;
    private final ScheduledExecutor executor;

    private FinishRouteHandler(
            DatabaseExecutor database,
            FlowRouteStore deliveryStore,
            RouteRepository routeApi,
            ScheduledExecutor executor
    ) {
        this.database = database;
        this.deliveryStore = deliveryStore;
        this.routeApi = routeApi;
        this.executor = executor;
    }

    public static FinishRouteHandler create(
            DatabaseExecutor database,
            FlowRouteStore deliveryStore,
            RouteRepository routeApi,
            ScheduledExecutor executor) {
        return new FinishRouteHandler(database, deliveryStore, routeApi, executor);
    }

    @Override
    public ListenableFuture<Void> handle(Operation operation) {
        return handleAsync(operation);
    }

    /**
     * handle forwards here unchanged. The validation runs inside the submitted lambda, not in this
     * method body.
     */
    ListenableFuture<Void> handleAsync(Operation operation) {
        return executor.submitNested(() -> finishRoute(operation));
    }

    /**
     * Type and version are validated before parsing, so a mismatched operation throws
     * IllegalArgumentException without its token or parameters being read.
     */
    private ListenableFuture finishRoute(Operation operation) throws Exception {
        Preconditions.checkArgument(
                operation.getOperation().equals(RouteOperation.FINISH_ROUTE.getValue()),
                "Must be FINISH_ROUTE operation"
        );
        Preconditions.checkArgument(operation.getVersion() == 1, "Must be version 1");
        return finishRouteFromStore(ModelGson.parseCoordinates(operation.getAuthToken()), ModelGson.parseRouteRef(operation.getParameters()));
    }

    private ListenableFuture<Void> finishRouteFromStore(AssignmentRecord assignment,
                                                        QueueGroupHolder routeRef) {
        // A foxId from getQueueGroup().getFoxId() wins, and the store lookup, passed as a supplier,
        // is the fallback. With no id, no API call is made and the future completes with null.
        return (ListenableFuture) OptionalUtils.orElseSupplied(routeRef.getQueueGroup().getFoxId(), () -> findRouteId(routeRef))
                .map(foxId -> finishRemote(assignment, foxId))
                .orElse(Futures.immediateFuture(null));
    }

    /**
     * Only called when the reference has no foxId of its own. It yields empty when no stored route
     * has the reference's key, or when that route has no foxId.
     */
    private Optional<Long> findRouteId(QueueGroupHolder routeRef) {
        return database.runInTransaction(d -> {
            return findRouteIdIn(routeRef, d);
        });
    }

    private Optional findRouteIdIn(QueueGroupHolder routeRef, DatabaseDefinition definition) {
        return deliveryStore.findByToken(routeRef.getQueueGroup().getKey())
                .flatMap(FinishRouteHandler::toFoxId);
    }

    /**
     * A null foxId becomes an empty Optional, so flatMap drops routes stored without an id.
     */
    private static Optional toFoxId(FlowRoute route) {
        return Optional.ofNullable(route.getFoxId());
    }

    private ListenableFuture finishRemote(
            AssignmentRecord assignment,
            Long foxId
    ) {
        // longValue() is safe from null, because foxId is produced inside Optional.map and is
        // never null there.
        return routeApi.deleteRoute(assignment.getAssignment(), foxId.longValue());
    }
}
