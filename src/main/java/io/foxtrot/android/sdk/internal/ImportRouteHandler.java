/*
 * Imports a route from an IMPORT_ROUTE operation through the route API, then queues a link from
 * the request route's id to the id the API returns. The work starts through submitNested.
 * importRouteAsync yields the request's route once the link is queued, and handle maps that value
 * to null so the operation completes as a Future of Void.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.operations.models.DriverRoute;
import io.foxtrot.android.sdk.operations.models.Operation;
import io.foxtrot.common.core.models.AssignmentRecord;
import io.foxtrot.common.core.models.route.RouteDetails;
import io.foxtrot.deps.google.guava.base.Preconditions;
import io.foxtrot.deps.google.guava.util.concurrent.ListenableFuture;

public class ImportRouteHandler implements OperationHandler {
    private final RouteRepository routeApi;
    /**
     * Its only use is enqueueRouteLink, after the import's id is known.
     */
    private final RouteSyncer routeRepository;
    private final ScheduledExecutor executor;

    private ImportRouteHandler(RouteRepository routeApi, RouteSyncer routeRepository, ScheduledExecutor executor) {
        this.routeApi = routeApi;
        this.routeRepository = routeRepository;
        this.executor = executor;
    }

    public static ImportRouteHandler create(
            RouteRepository routeApi,
            RouteSyncer routeRepository,
            ScheduledExecutor executor
    ) {
        return new ImportRouteHandler(routeApi, routeRepository, executor);
    }

    @Override
    public ListenableFuture<Void> handle(Operation operation) {
        // Dropping the RouteDetails lets handle meet the OperationHandler contract, while
        // importRouteAsync still exposes the route.
        return executor.transform(importRouteAsync(operation), ImportRouteHandler::discard);
    }

    ListenableFuture<RouteDetails> importRouteAsync(final Operation operation) {
        return executor.submitNested(() -> importRoute(operation));
    }

    private ListenableFuture importRoute(final Operation operation) throws Exception {
        // Both checks throw IllegalArgumentException inside the submitted task, before any parsing
        // happens.
        Preconditions.checkArgument(operation.getOperation().equals(RouteOperation.IMPORT_ROUTE.getValue()), "Must be IMPORT_ROUTE operation");
        Preconditions.checkArgument(operation.getVersion() == 1, "Must be version 1");
        return importRouteFor(ModelGson.parseCoordinates(operation.getAuthToken()), ModelGson.parseRouteRequest(operation.getParameters()));
    }

    private ListenableFuture<RouteDetails> importRouteFor(
            AssignmentRecord authToken,
            DriverRoute request
    ) {
        // Only the auth token inside the assignment is sent, together with the route taken from
        // the request.
        final ListenableFuture<String> routeId = routeApi.importRoute(authToken.getAssignment().getAuthToken(), request.getRoute());

        return executor.transform(routeId, routeId1 -> saveRouteWithId(authToken, request, routeId1));
    }

    /**
     * Runs only after importRoute succeeds. Links the request route's own id to the resolved id,
     * and returns the route from the request, not anything from the API.
     */
    private RouteDetails saveRouteWithId(AssignmentRecord authToken, DriverRoute request, String routeId1) {
        routeRepository.enqueueRouteLink(authToken, request.getRoute().getId(), routeId1);
        return request.getRoute();
    }

    /**
     * Used as the transform function; it ignores its input and always returns null.
     */
    private static Void discard(RouteDetails ignore) {
        return null;
    }
}
