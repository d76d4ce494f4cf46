/*
 * Holds routes in memory, keyed by route id, together with the import jobs that produced them.
 * register stores a route and opens a job whose id it returns, and getStatus polls that job,
 * reporting the stored result only after several polls. Lookups by external id or by parcel id
 * scan every stored route. All three maps are ConcurrentHashMaps, so a scan may run alongside
 * updates and may or may not see them.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.common.core.models.JobResult;
import io.foxtrot.common.core.models.TimestampedKey;
import io.foxtrot.common.core.models.route.RouteKey;
import io.foxtrot.android.sdk.models.IdGenerator;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.annimon.stream.Stream;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

class RouteStore {

    /**
     * Maps a job id to the result reported once polling has passed the empty phase; no shown code
     * removes entries.
     */
    private final Map<String, JobResult> routeStatuses;
    private final Map<String, AtomicInteger> routeCounters;
    private final Map<Long, OptimizedRouteImpl> routesById;

    private RouteStore() {
        routeStatuses = new ConcurrentHashMap<>();
        routeCounters = new ConcurrentHashMap<>();
        routesById = new ConcurrentHashMap<>();
    }

    public static RouteStore create() {
        return new RouteStore();
    }

    public String register(OptimizedRouteImpl routeImpl) {
        // ConcurrentHashMap rejects null keys, so the route must already have an id;
        // RouteOptimizer assigns one when it is missing.
        routesById.put(routeImpl.getFoxId(), routeImpl);
        JobResult status = JobResult.success(routeImpl.getFoxId());
        String id = IdGenerator.generate();
        routeStatuses.put(id, status);
        routeCounters.put(id, new AtomicInteger(0));
        return id;
    }

    public void update(OptimizedRouteImpl routeImpl) {
        routesById.put(routeImpl.getFoxId(), routeImpl);
    }

    public Optional<OptimizedRouteImpl> findById(long stopId) {
        return Optional.ofNullable(routesById.get(stopId));
    }

    public Optional<JobResult> getStatus(String id) {
        // An unknown job id yields an empty Optional without touching any counter.
        return Optional.ofNullable(routeCounters.get(id))
                .map((AtomicInteger counter) -> nextStatus(id, counter));
    }

    // The first five polls report an empty result, later ones the stored one.
    private JobResult nextStatus(String id, AtomicInteger counter) {
        // getAndIncrement lets concurrent polls each consume a distinct count.
        int currentCount = counter.getAndIncrement();
        if (currentCount < 5) {
            return JobResult.empty();
        }
        return routeStatuses.get(id);
    }

    public List<RouteKey> listRoutes() {
        return Stream.of(routesById.values())
                .map(RouteStore::toRouteInfo)
                .collect(ListCollector.toImmutableList());
    }

    private static RouteKey toRouteInfo(OptimizedRouteImpl r) {
        Long routeId = r.getFoxId();
        // Checked only when assertions are enabled.
        assert routeId != null;
        return RouteKey.of(TimestampedKey.create(r.getId(), Optional.of(routeId)),
                r.getVersion(),
                r.getName(),
                r.getStartTime());
    }

    public Optional<Long> findIdByExternal(String id) {
        return Stream.of(routesById.values())
                .filter(r -> matchesId(id, r))
                .map(OptimizedRouteImpl::getFoxId)
                .findFirst();
    }

    private static boolean matchesId(String id, OptimizedRouteImpl r) {
        return r.getId().equals(id);
    }

    public void removeRoute(long foxId) {
        // Fails with MessageException when no route has that id, so a second delete of the same id
        // fails.
        OptimizedRouteImpl previous = routesById.remove(foxId);
        if (previous == null) {
            throw new MessageException();
        }
    }

    public void removeRouteById(long foxId) {
        OptimizedRouteImpl previous = routesById.remove(foxId);
        if (previous == null) {
            throw new MessageException();
        }
    }

    public Optional<OptimizedRouteImpl> findByDeliveryId(long foxId) {
        // Returns the first route holding a parcel with that id. The map's iteration order is
        // unspecified, so if two routes share a parcel id either one may be returned.
        for (OptimizedRouteImpl route : routesById.values()) {
            for (WaypointImpl stop : route.getStops()) {
                if (Stream.of(stop.getDeliveryList())
                        .filter(v -> matchesDeliveryId(foxId, v))
                        .findFirst()
                        .isPresent()) {
                    return Optional.of(route);
                }
            }
        }
        return Optional.empty();
    }


    private static boolean matchesDeliveryId(long foxId, RouteParcel v) {
        return foxId == v.getFoxId();
    }
}
