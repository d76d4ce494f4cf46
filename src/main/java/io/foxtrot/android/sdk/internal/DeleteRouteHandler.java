/*
 * Handles DELETE_ROUTE operations at version 1 by finding the route's foxId and passing it to the
 * route API's clearRoute. handle hands the work to the ScheduledExecutor through submitNested. The
 * task validates the operation, parses the assignment from the auth token and the route reference
 * from the parameters, and resolves the foxId, reading the local route store inside a database
 * transaction when needed. The returned future is clearRoute's own future, or one already
 * completed with null when no id is found.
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
 * Deletes the operation's route through the API, once its foxId is known.
 */
public class DeleteRouteHandler implements OperationHandler {
    /**
     * Used only to wrap the route store lookup in runInTransaction.
     */
    private final DatabaseExecutor database;
    private final FlowRouteStore deliveryStore;
    /**
     * Its clearRoute call is the only remote request this handler makes.
     */
    private final RouteRepository routeApi;
    private final ScheduledExecutor executor;

    private DeleteRouteHandler(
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

    public static DeleteRouteHandler create(
            DatabaseExecutor database,
            FlowRouteStore deliveryStore,
            RouteRepository routeApi,
            ScheduledExecutor executor
    ) {
        return new DeleteRouteHandler(database, deliveryStore, routeApi, executor);
    }

    @Override
    public ListenableFuture<Void> handle(Operation operation) {
        return handleAsync(operation);
    }

    /**
     * handle forwards here unchanged. The checks and parsing live inside the lambda given to
     * submitNested, not in this method body.
     */
    ListenableFuture<Void> handleAsync(Operation operation) {
        return executor.submitNested(() -> deleteRoute(operation));
    }

    /**
     * Type and version are checked before anything is parsed, so a mismatched operation fails with
     * IllegalArgumentException without its token or parameters being read.
     */
    private ListenableFuture deleteRoute(Operation operation) throws Exception {
        Preconditions.checkArgument(
                operation.getOperation().equals(RouteOperation.DELETE_ROUTE.getValue()),
                "Must be DELETE_ROUTE operation"
        );
        Preconditions.checkArgument(operation.getVersion() == 1, "Must be version 1");
        return deleteRouteFromStore(ModelGson.parseCoordinates(operation.getAuthToken()), ModelGson.parseRouteRef(operation.getParameters()));
    }

    private ListenableFuture<Void> deleteRouteFromStore(AssignmentRecord assignment, QueueGroupHolder routeRef) {
        // The foxId is taken from getQueueGroup().getFoxId() when present. Only otherwise is the
        // local store consulted, through a supplier. If neither gives an id, no API call is made
        // and the future completes with null.
        return (ListenableFuture) OptionalUtils.orElseSupplied(routeRef.getQueueGroup().getFoxId(), () -> findRouteId(routeRef))
                .map(foxId -> deleteRemote(assignment, foxId))
                .orElse(Futures.immediateFuture(null));
    }

    /**
     * Reached only when the reference has no foxId of its own. The result is empty both when no
     * stored route matches the reference's key and when the matching route has no foxId.
     */
    private Optional<Long> findRouteId(QueueGroupHolder routeRef) {
        return database.runInTransaction(d -> {
            return findRouteIdIn(routeRef, d);
        });
    }

    private Optional findRouteIdIn(QueueGroupHolder routeRef, DatabaseDefinition definition) {
        return deliveryStore.findByToken(routeRef.getQueueGroup().getKey())
                .flatMap(DeleteRouteHandler::toFoxId);
    }

    /**
     * Turns a null foxId into an empty Optional, so flatMap drops a stored route that has no id.
     */
    private static Optional toFoxId(FlowRoute route) {
        return Optional.ofNullable(route.getFoxId());
    }

    /**
     * foxId is never null here, because it comes out of Optional.map.
     */
    private ListenableFuture deleteRemote(AssignmentRecord assignment, Long foxId) {
        return routeApi.clearRoute(assignment.getAssignment(), foxId);
    }
}
