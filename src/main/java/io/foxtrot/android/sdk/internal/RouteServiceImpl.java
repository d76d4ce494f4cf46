/*
 * Keeps routes in memory and answers the route repository calls from them without any network.
 * Construction loads the active routes from the database into a RouteStore, and imports are
 * converted through their JSON form, run through RouteOptimizer and registered. Mutating calls run
 * on a direct executor, so their work finishes on the calling thread before the future is
 * returned, and a MessageException becomes a failed future. Every change to a route's parcels goes
 * through mapWaypoints, which rebuilds the route, runs it through the optimizer again and stores
 * the result under its id.
 */
package io.foxtrot.android.sdk.internal;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;

import io.foxtrot.android.sdk.models.route.FlowRoute;
import io.foxtrot.common.core.models.DriverAssignment;
import io.foxtrot.common.core.models.JobResult;
import io.foxtrot.common.core.models.route.AttemptWithOperatingHours;
import io.foxtrot.common.core.models.route.DeliveryAttemptRecord;
import io.foxtrot.common.core.models.route.RouteDetails;
import io.foxtrot.common.core.models.route.RouteKey;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.annimon.stream.Stream;
import io.foxtrot.deps.annimon.stream.function.Function;
import io.foxtrot.deps.google.guava.collect.Lists;
import io.foxtrot.deps.google.guava.collect.Multimap;
import io.foxtrot.deps.google.guava.util.concurrent.Futures;
import io.foxtrot.deps.google.guava.util.concurrent.ListenableFuture;
import io.foxtrot.deps.google.guava.util.concurrent.MoreExecutors;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class RouteServiceImpl implements RouteRepository {

    /**
     * A direct executor service: submitted tasks run synchronously on the caller's thread, and
     * their exceptions are captured in the returned future.
     */
    private final ListeningExecutor executor;
    private final RouteOptimizer optimizer;
    private final RouteStore routeStore;

    private RouteServiceImpl() {
        executor = ListeningExecutor.of(MoreExecutors.newDirectExecutorService());
        optimizer = RouteOptimizer.create();
        routeStore = RouteStore.create();
    }

    private RouteServiceImpl(DatabaseExecutor databaseExecutor) {
        this();
        // The whole initial load runs inside one database transaction, before the constructor
        // returns.
        databaseExecutor.runInTransaction((databaseDefinition) -> { loadRoutes(databaseExecutor, databaseDefinition); });
    }

    private void loadRoutes(DatabaseExecutor databaseExecutor, DatabaseDefinition databaseDefinition) {
        Stream.of(FlowRouteStore2.create(databaseExecutor).getActiveRoutes())
                .forEach(this::saveRoute);
    }

    private void saveRoute(FlowRoute flowRoute) {
        // A route without an id is imported with an empty token, which fills its ids and registers
        // an import job. A route that already has one is copied through JSON and stored as it is.
        if (flowRoute.getFoxId() == null) {
            importRoute("", flowRoute);
        } else {
            OptimizedRouteImpl routeImpl = RouteJson.routeFromJson(RouteJson.routeToJson(flowRoute), true);
            routeStore.update(routeImpl);
        }
    }

    public static RouteServiceImpl create(DatabaseExecutor databaseExecutor) {
        return new RouteServiceImpl(databaseExecutor);
    }

    @Override
    public ListenableFuture<String> importRoute(String authToken, RouteDetails details) {
        OptimizedRouteImpl routeImpl = optimizeRoute(details);
        // The returned string is the import job id, not the route id; findImportStatus resolves
        // it.
        return Futures.immediateFuture(routeStore.register(routeImpl));
    }

    @Override
    public ListenableFuture<Optional<Long>> findRouteId(DriverAssignment assignment, String clientId) {
        // The result is empty when no route has that id.
        return Futures.immediateFuture(routeStore.findIdByExternal(clientId));
    }

    @Override
    public ListenableFuture<List<RouteKey>> listRoutes(DriverAssignment assignment) {
        return Futures.immediateFuture(routeStore.listRoutes());
    }

    private OptimizedRouteImpl optimizeRoute(RouteDetails details) {
        OptimizedRouteImpl routeImpl = RouteJson.routeFromJson(RouteJson.routeToJson(details), true);
        return optimizer.optimize(routeImpl);
    }

    @Override
    public ListenableFuture<Optional<JobResult>> findImportStatus(String authToken, String id) {
        return Futures.immediateFuture(routeStore.getStatus(id));
    }

    @Override
    public ListenableFuture<Optional<RouteDetails>> findRoute(DriverAssignment assignment, long stopId) {
        // The argument is looked up as a route id in the store.
        Optional<OptimizedRouteImpl> routeOptional = routeStore.findById(stopId);
        Optional<RouteDetails> detailsOptional = routeOptional.map(RouteServiceImpl::asRoute);
        return Futures.immediateFuture(detailsOptional);
    }

    @Override
    public ListenableFuture<Void> deleteRoute(DriverAssignment assignment, long stopId) {
        // Fails with MessageException when no route has that id.
        return executor.submit(() -> discardRoute(stopId));
    }

    private Void discardRoute(long stopId) throws Exception {
        routeStore.removeRoute(stopId);
        return null;
    }

    @Override
    public ListenableFuture<Map<String, Long>> computeDurations(DriverAssignment assignment,
                                                                Multimap<Long, AttemptWithOperatingHours> waypoints) {
        return executor.submit(() -> buildAssignments(waypoints));
    }

    /**
     * Each entry's key is a parcel id and its value an attempt; the result maps the attempt's id
     * to the random id given to its copy. Any key not found in a stored route fails the whole call
     * with MessageException.
     */
    private Map<String, Long> buildAssignments(Multimap<Long, AttemptWithOperatingHours> waypoints) throws Exception {
        return Stream.of(waypoints.entries())
                .map(this::buildDelivery)
                .collect(ListCollector.toImmutableMap(DeliveryAttempt2::getId, DeliveryAttempt2::getFoxId));
    }

    private DeliveryAttempt2 buildDelivery(Map.Entry<Long, AttemptWithOperatingHours> input) {
        long foxId = input.getKey();
        DeliveryAttemptRecord attempt = (DeliveryAttemptRecord) input.getValue();
        Optional<OptimizedRouteImpl> routeOptional = routeStore.findByDeliveryId(foxId);
        return createDelivery(foxId, attempt, routeOptional.orElseThrow(MessageException::new));
    }

    private DeliveryAttempt2 createDelivery(long foxId,
                                            DeliveryAttemptRecord attempt,
                                            OptimizedRouteImpl route) {

        // The attempt is copied through its JSON form and given a fresh random id, so repeated
        // calls add distinct attempts.
        DeliveryAttempt2 visit = RouteJson.attemptFromJson(RouteJson.attemptToJson(attempt), true)
                .toBuilder()
                .setFoxId(RandomUtils.random.nextLong())
                .build();
        // Appends the copy to every parcel of that route whose id equals the key, then
        // re-optimizes and stores the route.
        mapWaypoints(route, p -> attachDelivery(foxId, visit, p));
        return visit;
    }

    private static RouteParcel attachDelivery(long foxId, DeliveryAttempt2 visit, RouteParcel p) {
        if (p.getFoxId() == foxId) {
            return p.toBuilder().addAttempt(visit).build();
        }
        return p;
    }

    @Override
    public ListenableFuture<Void> removeStops(DriverAssignment assignment, final Set<Long> stops) {
        return executor.submit(() -> deleteRoutesInternal(stops));
    }

    private Void deleteRoutesInternal(Set<Long> stops) throws Exception {
        // Ids are handled in set order and a missing one throws, so ids handled before it stay
        // changed while the rest are skipped.
        Stream.of(stops)
                .forEach(this::checkRouteExists);
        return null;
    }

    private void checkRouteExists(Long stop) {
        Optional<OptimizedRouteImpl> routeOptional = routeStore.findByDeliveryId(stop);
        if (!routeOptional.isPresent()) {
            throw new MessageException();
        }
        updateStop(stop, routeOptional);
    }

    @Override
    public ListenableFuture<Void> clearRoute(DriverAssignment assignment, long routeId) {
        return executor.submit(() -> removeRouteById(routeId));
    }

    private Void removeRouteById(long routeId) throws Exception {
        routeStore.removeRouteById(routeId);
        return null;
    }

    /**
     * Events are accepted and dropped, and so are links in the two methods below; each call
     * returns a completed null future.
     */
    @Override
    public ListenableFuture<Void> recordEvent(String type,
                                              String data1,
                                              String data2,
                                              Optional<Long> stopId,
                                              long created) {
        return Futures.immediateFuture(null);
    }

    @Override
    public ListenableFuture<Void> saveLink(String aExternal,
                                           Long aId,
                                           Long bId) {
        return Futures.immediateFuture(null);
    }

    @Override
    public ListenableFuture<Void> deleteLink(String aExternal,
                                             Long aId,
                                             Long bId) {
        return Futures.immediateFuture(null);
    }

    private void updateStop(Long stop, Optional<OptimizedRouteImpl> routeOptional) {
        mapWaypoints(routeOptional.get(),
                p -> disableLastWaypoint(stop, p));
    }

    private static RouteParcel disableLastWaypoint(Long stop, RouteParcel p) {
        // Only the parcel with the matching id changes: its last attempt is marked invalid,
        // earlier attempts are left as they are, and a parcel without attempts is rebuilt
        // unchanged.
        if (!Objects.equals(p.getFoxId(), stop)) {
            return p;
        }
        RouteParcel.Builder routeVisitBld = p.toBuilder();
        List<DeliveryAttempt2> attempts = routeVisitBld.getAttempts();
        if (!attempts.isEmpty()) {
            DeliveryAttempt2 lastAttempt = attempts.get(attempts.size() - 1);
            DeliveryAttempt2 lastAttemptImpl = lastAttempt.toBuilder().setValid(false).build();
            attempts.set(attempts.size() - 1, lastAttemptImpl);
        }
        return routeVisitBld.build();
    }

    /**
     * Applies f to each parcel in each waypoint, keeping waypoint order. It then runs the rebuilt
     * route through optimizeRoute, which bumps its version and reshuffles waypoints without
     * pending deliveries, before replacing the stored copy under the route's id.
     */
    private void mapWaypoints(OptimizedRouteImpl route, Function<RouteParcel, RouteParcel> f) {
        OptimizedRouteImpl.OptimizedRouteBuilder bld = route.toBuilder();
        List<WaypointImpl> updatedStops = Lists.newArrayList();
        for (WaypointImpl stop : route.getStops()) {
            WaypointImpl.WaypointBuilder stopBld = stop.toBuilder();
            List<RouteParcel> updatedVisits = Lists.newArrayList();
            for (RouteParcel p : stop.getDeliveryList()) {
                updatedVisits.add(f.apply(p));
            }
            updatedStops.add(stopBld.setDeliveries(updatedVisits).build());
        }
        OptimizedRouteImpl updatedRoute = bld.setWaypoints(updatedStops).build();
        routeStore.update(optimizeRoute(updatedRoute));
    }

    /**
     * Returns the same object, since an optimized route already serves as route details.
     */
    private static RouteDetails asRoute(OptimizedRouteImpl routeImpl) {
        return routeImpl;
    }
}
