package io.foxtrot.android.sdk.internal;

import io.foxtrot.common.core.models.AssignmentRecord;
import io.foxtrot.common.core.models.route.Route;
import io.foxtrot.deps.google.guava.util.concurrent.ListenableFuture;

import java.util.Map;
import java.util.UUID;

/**
 * Imports routes given by the app and lists the routes stored for the driver.
 */
public interface RouteFetcher {

    /**
     * Stores the route under routeId and queues its import for the assignment.
     */
    ListenableFuture<Void> fetchRoute(AssignmentRecord assignmentRecord, Route route, UUID routeId);

    /**
     * Route ids of the stored routes, keyed by route name.
     */
    Map<String, String> routeMetaByName();
}
