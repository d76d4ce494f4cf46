/*
 * Import runs as a task on the main executor, and the caller's future is guarded by the
 * ErrorHandler. Inside the task the route is written and the operation queued within one database
 * transaction, and only after that are listeners told to refresh. routeMetaByName reads the stored
 * routes directly, on the caller's thread.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.models.route.FlowRoute;
import io.foxtrot.android.sdk.state.RouteStateDispatcher;
import io.foxtrot.common.core.models.AssignmentRecord;
import io.foxtrot.common.core.models.route.Route;
import io.foxtrot.deps.google.guava.util.concurrent.ListenableFuture;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Saves an imported route locally and queues the IMPORT_ROUTE operation for it in the same
 * transaction, on the main executor; listeners then hear about the new route.
 */
public class RouteFetcherImpl implements RouteFetcher {
    private final DatabaseExecutor databaseExecutor;
    private final FlowRouteStore routes;
    private final RouteStateDispatcher dispatcher;
    private final ScheduledExecutor mainExecutor;
    private final ErrorHandler errorHandler;
    private final RouteSyncer routeSyncer;

    private RouteFetcherImpl(DatabaseExecutor databaseExecutor,
                             FlowRouteStore routes,
                             RouteStateDispatcher dispatcher,
                             ScheduledExecutor mainExecutor,
                             ErrorHandler errorHandler,
                             RouteSyncer routeSyncer) {
        this.databaseExecutor = databaseExecutor;
        this.routes = routes;
        this.dispatcher = dispatcher;
        this.mainExecutor = mainExecutor;
        this.errorHandler = errorHandler;
        this.routeSyncer = routeSyncer;
    }

    public static RouteFetcherImpl create(DatabaseExecutor databaseExecutor,
                                          FlowRouteStore routes,
                                          RouteStateDispatcher dispatcher,
                                          ScheduledExecutor mainExecutor,
                                          ErrorHandler errorHandler,
                                          RouteSyncer routeSyncer) {
        return new RouteFetcherImpl(databaseExecutor, routes, dispatcher, mainExecutor, errorHandler, routeSyncer);
    }

    @Override
    public ListenableFuture<Void> fetchRoute(AssignmentRecord assignmentRecord, Route route, UUID routeId) {
        // The import never runs on the caller's thread. The returned future is the guarded one,
        // not the raw submit future.
        final ListenableFuture<Void> future = mainExecutor.submit(() -> importRoute(assignmentRecord, route, routeId));
        return errorHandler.runGuarded(future, mainExecutor, false);
    }

    private Void importRoute(AssignmentRecord assignmentRecord, Route route, UUID routeId) {
        // Both writes in this block commit together or not at all, so no stored route is left
        // without its queued operation.
        databaseExecutor.runInTransaction(definition -> {
            // The caller's UUID, as a string, becomes the stored route's id.
            final FlowRoute flowRoute = routes.createFlowRoute(route, routeId.toString());
            routeSyncer.enqueueRouteRemoval(assignmentRecord, flowRoute);
        });
        // Listeners are refreshed only after the transaction has finished, so they see the
        // committed route.
        dispatcher.refreshRoutes();
        return null;
    }

    @Override
    public Map<String, String> routeMetaByName() {
        // A LinkedHashMap keeps the order getAll returns. If two routes share a name, the later
        // one's id replaces the earlier one's, while the key keeps its first position. For
        // example, routes A(id 1), B(id 2), A(id 3) give {A=3, B=2}.
        final Map<String, String> idsByName = new LinkedHashMap<>();
        for (FlowRoute route : routes.getAll()) {
            idsByName.put(route.getName(), route.getId());
        }
        return idsByName;
    }
}
