/*
 * Turns the route store's current route into change notifications. refreshRoutes and
 * finishAllRoutes read findCurrent, convert the result with RouteData.from and compare it with
 * lastRoute. If the route differs, they post onRouteChanged to every listener's Handler with flags
 * from changeInfoOf. If no current route exists, they may post onAllRoutesFinished instead.
 * registerListener runs the same path for the new listener alone and never changes lastRoute.
 */
package io.foxtrot.android.sdk.state;

import io.foxtrot.android.sdk.events.RouteEventListener;
import io.foxtrot.android.sdk.internal.DatabaseExecutor;
import io.foxtrot.android.sdk.internal.FlowRouteStore;
import io.foxtrot.android.sdk.internal.ListCollector;
import io.foxtrot.android.sdk.internal.Logger;
import io.foxtrot.android.sdk.internal.RouteData;
import io.foxtrot.android.sdk.models.route.FlowRoute;
import io.foxtrot.common.core.models.route.OptimizedRoute;
import io.foxtrot.common.core.models.route.OptimizedWaypoint;
import io.foxtrot.deps.annimon.stream.Collectors;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.annimon.stream.Stream;
import io.foxtrot.deps.google.guava.base.Preconditions;
import io.foxtrot.deps.google.guava.collect.Maps;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Remembers the last route it delivered to all listeners and notifies them only when the
 * provider's route differs from it. A registering listener is told the current route at once.
 */
public class RouteStateDispatcherImpl implements RouteStateDispatcher {

    /**
     * A concurrent set, so listeners can be added or removed while a dispatch is iterating over
     * it.
     */
    private final Set<RouteStateListener> listeners;

    /**
     * The last route sent to all listeners. It is empty before the first route and again after all
     * routes finish.
     */
    private final AtomicReference<Optional<OptimizedRoute>> lastRoute;

    private final DatabaseExecutor routeCache;
    private final FlowRouteStore routeProvider;
    private final Logger logger;

    private RouteStateDispatcherImpl(DatabaseExecutor routeCache, FlowRouteStore routeProvider, Logger logger) {
        this.listeners = Collections.newSetFromMap(Maps.newConcurrentMap());
        this.lastRoute = new AtomicReference<>(Optional.empty());
        this.routeCache = routeCache;
        this.routeProvider = routeProvider;
        this.logger = logger;
    }

    /**
     * The RouteEventListener is registered before the dispatcher is returned. It therefore hears
     * the current route, flagged LISTENER_REGISTERED, or the completion notice right away.
     */
    public static RouteStateDispatcher create(DatabaseExecutor routeCache, FlowRouteStore routeProvider, Logger logger, RouteEventListener routeEventListener) {
        final RouteStateDispatcher dispatcher = new RouteStateDispatcherImpl(routeCache, routeProvider, logger);
        dispatcher.registerListener(routeEventListener);
        return dispatcher;
    }

    @Override
    /**
     * Adds listener to listener set for interested route notifications.
     */
    public void registerListener(RouteStateListener listener) {
        Preconditions.checkNotNull(listener.getHandler(), "handler cannot be null");
        listeners.add(listener);
        // Only this listener is targeted. It hears the current route with LISTENER_REGISTERED,
        // whether or not it differs from lastRoute, or about completion when all routes finished.
        updateRoutes(Collections.singleton(listener), false, true);
    }

    @Override
    public void unregisterListener(RouteStateListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void refreshRoutes() {
        dispatchRoutes(listeners, false);
    }

    @Override
    public void finishAllRoutes() {
        // finishAll only matters when findCurrent is empty: it forces onAllRoutesFinished even
        // when the store holds nothing. When a current route exists, this behaves exactly like
        // refreshRoutes.
        dispatchRoutes(listeners, true);
    }

    private void dispatchRoutes(Collection<RouteStateListener> targets, boolean finishAll) {
        updateRoutes(targets, finishAll, false);
    }

    /**
     * Example: lastRoute holds R1 and refreshRoutes finds R1 again, so nothing is posted. If it
     * finds R2 with a different id, all listeners get {NEW_ROUTE} and lastRoute becomes R2. If
     * findCurrent is empty, the store is empty and finishAll is false, nothing is posted and
     * lastRoute is kept.
     */
    private void updateRoutes(Collection<RouteStateListener> targets, boolean finishAll, boolean listenerRegistered) {
        Optional<FlowRoute> result = routeProvider.findCurrent();
        if (result.isPresent()) {
            OptimizedRoute route = RouteData.from(result.get());
            Optional<OptimizedRoute> previous = lastRoute.get();
            // A new listener is always told the route, even when it equals lastRoute; changeInfoOf
            // then finds no difference and the set is just {LISTENER_REGISTERED}. If the route has
            // not been broadcast yet, the set can be {NEW_ROUTE, LISTENER_REGISTERED}. lastRoute
            // stays unchanged, so the next refresh still notifies everyone.
            if (listenerRegistered || isRouteChanged(lastRoute.get(), route)) {
                EnumSet<RouteChangeInfo> changeInfo = changeInfoOf(previous, route);
                if (listenerRegistered) {
                    changeInfo.add(RouteChangeInfo.LISTENER_REGISTERED);
                }
                notifyRouteChanged(targets, route, changeInfo);
                // Updated after posting to all listeners, so later calls compare against the route
                // they were all given.
                if (!listenerRegistered) {
                    this.lastRoute.set(Optional.of(route));
                }
            }
        } else if (!routeProvider.isEmpty() || finishAll) {
            // No unfinished route is left, so all routes are finished when some route is stored.
            notifyAllFinished(targets);
            // Clearing lastRoute makes the next route found count as changed for all listeners,
            // and flagged NEW_ROUTE, because an empty previous route is treated as a difference.
            if (!listenerRegistered) {
                this.lastRoute.set(Optional.empty());
            }
        }
    }

    private void notifyRouteChanged(Collection<RouteStateListener> targets, OptimizedRoute route, EnumSet<RouteChangeInfo> changeInfo) {
        Stream.of(targets).forEach(listener -> postRouteChanged(route, changeInfo, listener));
    }

    private static void deliverRouteChanged(RouteStateListener listener, OptimizedRoute route, EnumSet changeInfo) {
        listener.onRouteChanged(route, changeInfo);
    }

    private void postRouteChanged(OptimizedRoute route, EnumSet<RouteChangeInfo> changeInfo, RouteStateListener listener) {
        // Every listener receives the same route and changeInfo objects. A failed post is only
        // logged, and that listener misses this update.
        boolean posted = listener.getHandler().post(() -> deliverRouteChanged(listener, route, changeInfo));
        if (!posted) {
            logger.error("Failed to post onRouteChanged() to Handler");
        }
    }

    private void notifyAllFinished(Collection<RouteStateListener> targets) {
        Stream.of(targets).forEach(listener -> postAllFinished(listener));
    }

    private void postAllFinished(RouteStateListener listener) {
        // Failures are logged like route posts. A missed completion is not resent unless a later
        // dispatch reaches this branch again.
        boolean posted = listener.getHandler().post(() -> listener.onAllRoutesFinished());
        if (!posted) {
            logger.error("Failed to post onAllRoutesFinished() to Handler");
        }
    }

    /**
     * Picks one flag in priority order: a different id, or no previous route, gives NEW_ROUTE;
     * otherwise a different waypoint id order; otherwise different ETAs. If the routes differ only
     * in other fields, the set is empty but listeners are still notified. A new mutable set is
     * returned each time, so callers may add to it.
     */
    private EnumSet<RouteChangeInfo> changeInfoOf(Optional<OptimizedRoute> maybeLastRoute, OptimizedRoute route) {
        if (isIdChanged(maybeLastRoute, route)) {
            return EnumSet.of(RouteChangeInfo.NEW_ROUTE);
        } else if (isWaypointSequenceChanged(maybeLastRoute, route)) {
            return EnumSet.of(RouteChangeInfo.WAYPOINT_SEQUENCE_CHANGED);
        } else if (isEtaChanged(maybeLastRoute, route)) {
            return EnumSet.of(RouteChangeInfo.ROUTE_ETAS_CHANGED);
        } else {
            return EnumSet.noneOf(RouteChangeInfo.class);
        }
    }

    private boolean isRouteChanged(Optional<OptimizedRoute> lastRoute, OptimizedRoute newRoute) {
        // An empty previous route counts as changed; otherwise OptimizedRoute.equals decides.
        return lastRoute.map(route -> routesDiffer(newRoute, route)).orElse(true);
    }

    private static Boolean routesDiffer(OptimizedRoute newRoute, OptimizedRoute route) {
        return !route.equals(newRoute);
    }

    private static Boolean idsDiffer(OptimizedRoute route, OptimizedRoute route1) {return !route1.getId().equals(route.getId());}

    private boolean isIdChanged(Optional<OptimizedRoute> maybeLastRoute, OptimizedRoute route) {
        return maybeLastRoute.map(route1 -> idsDiffer(route, route1)).orElse(true);
    }

    private boolean isWaypointSequenceChanged(Optional<OptimizedRoute> maybeLastRoute, OptimizedRoute route) {
        return maybeLastRoute.map(route1 -> waypointIdsDiffer(route, route1)).orElse(true);
    }

    private static Boolean waypointIdsDiffer(OptimizedRoute route, OptimizedRoute route1) {
        // Compares the waypoint id lists in order. [a, b] against [b, a] differs, so a reorder
        // counts as a sequence change, and so does adding or dropping a waypoint.
        return ! (Stream.of(route1.getWaypoints())
                .map(OptimizedWaypoint::getId)
                .collect(ListCollector.toImmutableList())
                .equals(Stream.of(route.getWaypoints())
                        .map(OptimizedWaypoint::getId)
                        .collect(ListCollector.toImmutableList())));
    }

    private boolean isEtaChanged(Optional<OptimizedRoute> maybeLastRoute, OptimizedRoute route) {
        return maybeLastRoute.map(route1 -> etasDiffer(route, route1)).orElse(true);
    }

    private static Boolean etasDiffer(OptimizedRoute route, OptimizedRoute route1) {
        // Compares the ordered ETA lists with List.equals. It is only reached when the waypoint
        // ids and their order already match.
        return ! (Stream.of(route1.getWaypoints())
                .map(OptimizedWaypoint::getEta)
                .collect(Collectors.toList())
                .equals(Stream.of(route.getWaypoints())
                        .map(OptimizedWaypoint::getEta)
                        .collect(Collectors.toList())));
    }
}
