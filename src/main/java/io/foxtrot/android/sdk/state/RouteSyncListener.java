/*
 * Keeps the stored TemporalRouteMeta in step with the current route. As a RouteStateListener it
 * receives route changes and all-finished notices on its Handler. Both hand work to the executor,
 * which reads routeProvider.findCurrent and saves that route's id and version through
 * routeUpdater. If no current route exists at that point, nothing is saved.
 */
package io.foxtrot.android.sdk.state;

import android.os.Handler;

import io.foxtrot.android.sdk.internal.FlowRouteStore;
import io.foxtrot.android.sdk.internal.ScheduledExecutor;
import io.foxtrot.android.sdk.internal.TemporalRouteMetaStore;
import io.foxtrot.android.sdk.models.route.FlowRoute;
import io.foxtrot.android.sdk.models.route.TemporalRouteMeta;
import io.foxtrot.common.core.models.route.OptimizedRoute;
import io.foxtrot.common.core.models.route.RouteDetails;
import io.foxtrot.deps.annimon.stream.Optional;

import java.util.EnumSet;

import javax.annotation.Nonnull;

public class RouteSyncListener extends RouteStateListener {

    private final TemporalRouteMetaStore routeUpdater;
    private final FlowRouteStore routeProvider;
    private final ScheduledExecutor executor;
    private final Handler handler;

    private RouteSyncListener(TemporalRouteMetaStore routeUpdater, FlowRouteStore routeProvider, ScheduledExecutor executor, Handler handler) {
        this.routeUpdater = routeUpdater;
        this.routeProvider = routeProvider;
        this.executor = executor;
        this.handler = handler;
    }

    public static RouteSyncListener create(TemporalRouteMetaStore routeUpdater, FlowRouteStore routeProvider, ScheduledExecutor executor, Handler handler) {
        return new RouteSyncListener(routeUpdater, routeProvider, executor, handler);
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    /**
     * The route and flags passed in are ignored because the task re-reads the store. A burst of
     * notifications queues one save per notification, each saving whatever route is current when
     * it runs.
     */
    @Override
    public void onRouteChanged(@Nonnull OptimizedRoute route, @Nonnull EnumSet<RouteChangeInfo> changeInfo) {
        refreshRoute();
    }

    @Override
    public void onAllRoutesFinished() {
        refreshRoute();
    }

    private void refreshRoute() {
        // Runs later on the executor, so the saved route is whatever routeProvider holds at that
        // time.
        executor.submit(() -> pushRoute());
    }

    private void pushRoute() {
        Optional<FlowRoute> flowRoute = routeProvider.findCurrent();
        if (flowRoute.isPresent()) {
            TemporalRouteMeta meta = toTemporalRouteMeta(flowRoute.get());
            routeUpdater.save(meta);
        }
    }

    /**
     * Public and static, so any RouteDetails can be converted, including the FlowRoute read here.
     * The route id becomes the client id and its version becomes the route version.
     */
    public static TemporalRouteMeta toTemporalRouteMeta(RouteDetails routeDetails) {
        return TemporalRouteMeta.builder()
                .setClientId(routeDetails.getId())
                .setRouteVersion(routeDetails.getVersion())
                .build();
    }
}
