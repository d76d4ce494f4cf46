/*
 * Persists delivery routes as DBFlow models and reads them back, implementing FlowRouteStore on
 * top of a DatabaseExecutor. The static build helpers turn incoming Route, RouteDetails and stub
 * keys into a FlowRoute, FlowWaypoint, FlowDelivery and FlowDeliveryAttempt graph, which is then
 * saved. Lookups query FlowRoute rows, often joined down to deliveries or attempts, then walk the
 * loaded graph in memory to reach the exact child objects. Public operations run their work
 * through executor.runInTransaction, and several helpers call other public methods such as
 * findByToken or deleteRoute from inside that callback. Delivery attempts are written as one
 * batch, and their Fox IDs arrive later through updateSequences, keyed by each attempt's local id.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.annimon.stream.Collectors;

import static com.raizlabs.android.dbflow.sql.language.SQLite.delete;
import static com.raizlabs.android.dbflow.sql.language.SQLite.select;
import static io.foxtrot.deps.annimon.stream.Optional.empty;
import static io.foxtrot.deps.annimon.stream.Optional.ofNullable;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.NameAlias;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.BaseModel;
import com.raizlabs.android.dbflow.structure.database.transaction.FastStoreModelTransaction;

import io.foxtrot.android.sdk.models.IdGenerator;
import io.foxtrot.android.sdk.models.route.FlowDelivery;
import io.foxtrot.android.sdk.models.route.FlowDeliveryAdapter;
import io.foxtrot.android.sdk.models.route.FlowDeliveryAttempt;
import io.foxtrot.android.sdk.models.route.FlowDeliveryAttemptAdapter;
import io.foxtrot.android.sdk.models.route.FlowOperatingHours;
import io.foxtrot.android.sdk.models.route.FlowRoute;
import io.foxtrot.android.sdk.models.route.FlowRouteAdapter;
import io.foxtrot.android.sdk.models.route.FlowVehicle;
import io.foxtrot.android.sdk.models.route.FlowWarehouse;
import io.foxtrot.android.sdk.models.route.FlowWaypoint;
import io.foxtrot.android.sdk.models.route.FlowWaypointAdapter;
import io.foxtrot.android.sdk.models.route.RouteWithOperatingHours;
import io.foxtrot.common.core.models.TimestampedKey;
import io.foxtrot.common.core.models.Location;
import io.foxtrot.common.core.models.route.AbstractDeliveryAttempt;
import io.foxtrot.common.core.models.route.AbstractDeliveryAttemptWithOperatingHours;
import io.foxtrot.common.core.models.route.AttemptWithOperatingHours;
import io.foxtrot.common.core.models.route.DeliveryAttemptRecord;
import io.foxtrot.common.core.models.route.DeliveryWithAttempts;
import io.foxtrot.common.core.models.route.Delivery;
import io.foxtrot.common.core.models.route.InternalWaypoint;
import io.foxtrot.common.core.models.route.OperatingHours;
import io.foxtrot.common.core.models.route.OptimizedDelivery;
import io.foxtrot.common.core.models.route.OptimizedOperatingHours;
import io.foxtrot.common.core.models.route.Route;
import io.foxtrot.common.core.models.route.RouteDetails;
import io.foxtrot.common.core.models.route.RouteKey;
import io.foxtrot.common.core.models.route.Warehouse;
import io.foxtrot.common.core.models.route.WarehouseTerminus;
import io.foxtrot.common.core.models.route.Waypoint;
import io.foxtrot.common.core.models.route.version.RouteVersion;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.annimon.stream.Stream;
import io.foxtrot.deps.google.guava.base.Joiner;
import io.foxtrot.deps.google.guava.collect.ComparisonChain;
import io.foxtrot.deps.google.guava.collect.HashMultimap;
import io.foxtrot.deps.google.guava.collect.ImmutableMap;
import io.foxtrot.deps.google.guava.collect.ImmutableMultimap;
import io.foxtrot.deps.google.guava.collect.ImmutableSet;
import io.foxtrot.deps.google.guava.collect.Maps;
import io.foxtrot.deps.google.guava.collect.Multimap;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;

public class FlowRouteStore2 implements FlowRouteStore {

    /**
     * Carries out the transactional callbacks. The DatabaseDefinition it hands to each lambda is
     * passed into the helpers, and the batch writes use it to get the writable database.
     */
    private final DatabaseExecutor executor;

    /**
     * Construction goes through the create factory only.
     */
    private FlowRouteStore2(DatabaseExecutor executor) {
        this.executor = executor;
    }

    public static FlowRouteStore2 create(DatabaseExecutor executor) {
        return new FlowRouteStore2(executor);
    }

    @Override
    public FlowRoute createFlowRoute(Route route, String routeId) {
        // Builds the graph from a Route and saves it without first removing an existing row with
        // the same id. That differs from createFlowRouteFromDetails, which deletes first.
        return executor.runInTransaction((db) -> {
            return saveImportedRoute(route, routeId, db);
        });
    }

    private static FlowRoute saveImportedRoute(Route route, String routeId, DatabaseDefinition db) {
        FlowRoute flowRoute = buildRoute(route, routeId);
        flowRoute.save();
        return flowRoute;
    }

    /**
     * Does not delete anything. It inserts a stub FlowRoute for each key whose id is not already
     * stored, and leaves existing rows as they are.
     */
    @Override
    public void removeRoutes(Set<RouteKey> stubs) {
        executor.runInTransaction((db) -> { addMissingStubs(stubs, db); });
    }

    private void addMissingStubs(Set<RouteKey> stubs, DatabaseDefinition db) {
        // The id set is read once before the loop and is not updated as stubs are saved, so each
        // stub is checked only against rows that existed at the start.
        Set<String> existingRouteIds = getAllRouteIds();
        Stream.of(stubs).forEach((stub) -> addStubIfMissing(existingRouteIds, stub));
    }

    private static void addStubIfMissing(Set<String> existingRouteIds, RouteKey stub) {
        // The route id is the key of the stub's model. Only that key is compared; the version,
        // name and start time on the stub play no part in the check.
        String routeId = stub.getModel().getKey();
        if (!existingRouteIds.contains(routeId)) {
            FlowRoute.createStub(stub).save();
        }
    }

    @Override
    public FlowRoute createFlowRouteFromDetails(final RouteDetails routeDetails) {
        return executor.runInTransaction((db) -> {
            return saveRouteInTransaction(routeDetails, db);
        });
    }

    /**
     * Replaces any stored route with the same id. The old row is removed through deleteRoute, and
     * a new FlowRoute is built entirely from the details, with server-side ids for waypoints,
     * deliveries and attempts kept as given.
     */
    private FlowRoute saveRouteInTransaction(RouteDetails routeDetails, DatabaseDefinition db) {
        // Deleting first means save() writes a fresh route rather than merging with stale
        // waypoints. A missing route makes this a no-op.
        deleteRoute(routeDetails.getId());
        FlowRoute route = FlowRoute.create(routeDetails.getId())
                .setFoxId(routeDetails.getFoxId())
                .setStartTime(routeDetails.getStartTime())
                .setVehicle(routeDetails.getVehicle().map(FlowVehicle::create))
                .setName(routeDetails.getName())
                .setVersion(routeDetails.getVersion())
                .setHasStarted(routeDetails.hasRouteStarted())
                .setRemainingRoutePolyline(routeDetails.getRemainingRoutePolyline())
                .setOptimizable(routeDetails.isOptimizable());
        // The finished flag is set only when the details say so; otherwise the default from
        // FlowRoute.create is left in place.
        if (routeDetails.isFinished()) {
            route.finishRoute();
        }
        // Uses the WarehouseTerminus overload, which keeps the server id, ETA and leg distance and
        // time. The Warehouse overload builds a local or stub warehouse instead.
        route.setStartingWarehouse(buildWarehouse(routeDetails.getStartingWarehouse()));
        route.setEndingWarehouse(buildWarehouse(routeDetails.getEndingWarehouse()));

        // The position from IndexedStreams.enumerate becomes each waypoint's priority, so the
        // order of the incoming list is what the stored priorities record.
        List<FlowWaypoint> waypoints = IndexedStreams.enumerate(routeDetails.getInternalWaypoints())
                .map((v) -> buildInternalIndexedWaypoint(v))
                .collect(Collectors.toList());
        route.addWaypoints(waypoints);

        route.save();
        return route;
    }

    private FlowWaypoint buildInternalIndexedWaypoint(IndexedStreams.IndexedValue<InternalWaypoint> v) {
        return buildWaypoint(v.getValue(), v.getIndex());
    }

    @Override
    public FlowRoute updateFlowRoute(final RouteDetails routeDetails) {
        return executor.runInTransaction(db -> {
            return updateRouteInTransaction(routeDetails, db);
        });
    }

    /**
     * Loads the stored route, lets RouteMapper copy the details onto it, and saves. Unlike
     * createFlowRouteFromDetails it keeps the existing row, and it throws MessageException when no
     * route has that id.
     */
    private FlowRoute updateRouteInTransaction(final RouteDetails routeDetails, DatabaseDefinition db) {
        FlowRoute route = findByToken(routeDetails.getId())
                .orElseThrow(MessageException::new);
        RouteMapper.mapRoute(route, routeDetails);
        route.save();
        return route;
    }

    @Override
    public void deleteRoute(String routeId) {
        executor.runInTransaction((db) -> { deleteRouteInTransaction(routeId, db); });
    }

    private void deleteRouteInTransaction(String routeId, DatabaseDefinition db) {
        // Deletion goes through the model's own delete(), and only when a row with the id is
        // found; an unknown id does nothing.
        findByToken(routeId).ifPresent(BaseModel::delete);
    }

    private Set<String> getAllRouteIds() {
        // Selects only the id column, so the FlowRoute objects are partial and serve only to read
        // getId.
        return Stream.of(select(FlowRouteAdapter.idProperty)
                .from(FlowRoute.class)
                .queryList())
                .map(FlowRoute::getId)
                .collect(Collectors.toSet());
    }

    /**
     * Builds an unsaved FlowRoute for a Route imported under a caller-chosen id. It sets version
     * -1 and hasStarted false; findCurrent and isEmpty still count such routes, because they
     * accept versions above -2.
     */
    static FlowRoute buildRoute(Route route, String id) {

        List<FlowWaypoint> waypoints = IndexedStreams.enumerate(route.getWaypoints())
                .map((v) -> buildIndexedWaypoint(v))
                .collect(Collectors.toList());

        FlowRoute flowRoute = FlowRoute.create(id)
                .setStartTime(route.getStartTime())
                .setHasStarted(false)
                .setVersion(-1)
                .setStartingWarehouse(buildWarehouse(route.getStartingWarehouse()))
                .setEndingWarehouse(buildWarehouse(route.getEndingWarehouse()))
                .setVehicle(ofNullable(route.getVehicle()).map(FlowVehicle::create))
                .setName(route.getName());
        flowRoute.addWaypoints(waypoints);
        return flowRoute;
    }

    private static FlowWaypoint buildIndexedWaypoint(IndexedStreams.IndexedValue<Waypoint> value) {
        return buildWaypoint(value.getValue(), value.getIndex());
    }

    /**
     * A null warehouse becomes the shared stub warehouse instead of null. A non-null one becomes a
     * new local warehouse carrying only address, location and name.
     */
    static FlowWarehouse buildWarehouse(Warehouse warehouse) {
        if (warehouse == null) {
            return FlowWarehouse.getStubWarehouse();
        }
        return FlowWarehouse.newLocalWarehouse()
                .setAddress(warehouse.getAddress())
                .setLocation(warehouse.getLocation())
                .setName(warehouse.getName());
    }

    /**
     * Builds a waypoint from a plain Waypoint, with no id or Fox ID passed in. Its deliveries get
     * fresh generated ids and no attempts. Location, service time and address are wrapped with
     * ofNullable because they may be absent.
     */
    static FlowWaypoint buildWaypoint(Waypoint waypoint, int priority) {return FlowWaypoint.create(priority, buildDeliveries(waypoint.getDeliveries()), buildOperatingHours(waypoint.getOperatingHours()))
                .setLocation(ofNullable(waypoint.getLocation()))
                .setCustomerId(waypoint.getCustomerId())
                .setName(waypoint.getName())
                .setServiceTimeInSeconds(ofNullable(waypoint.getServiceTimeInSeconds()))
                .setAddress(ofNullable(waypoint.getAddress()));

    }

    /**
     * Overload for plain Delivery values; the List<DeliveryWithAttempts> overload below is picked
     * when the static type carries attempts.
     */
    static List<FlowDelivery> buildDeliveries(Collection<Delivery> deliveries) {
        return Stream.of(deliveries)
                .map(FlowRouteStore2::buildDelivery)
                .collect(Collectors.toList());
    }

    static FlowDelivery buildDelivery(Delivery delivery) {
        // Every call draws a new id from IdGenerator, so building the same Route twice gives its
        // deliveries different ids. The attempt list always starts empty.
        return FlowDelivery.create(IdGenerator.generateId(), delivery.getProduct(), delivery.getQuantity(),
                Collections.emptyList());
    }

    static List<FlowOperatingHours> buildOperatingHours(Collection<OperatingHours> operatingHours) {
        return Stream.of(operatingHours)
                .map(FlowRouteStore2::buildOperatingHours)
                .collect(Collectors.toList());
    }

    /**
     * Copies only the start and end of the operating hours.
     */
    static FlowOperatingHours buildOperatingHours(OperatingHours operatingHours) {
        return FlowOperatingHours.create(operatingHours.getStart(), operatingHours.getEnd());
    }
    /**
     * Keeps the terminus's own id along with its leg metrics. A null ETA stays null, and a present
     * one is converted through Clocks.toDate.
     */
    private FlowWarehouse buildWarehouse(WarehouseTerminus startingWarehouse) {
        return FlowWarehouse.create(startingWarehouse.getId())
                .setAddress(startingWarehouse.getAddress())
                .setLocation(startingWarehouse.getLocation())
                .setName(startingWarehouse.getName())
                .setEta(startingWarehouse.getEta() == null ? null : Clocks.toDate(startingWarehouse.getEta()))
                .setDistanceInMetersFromPreviousWaypoint(startingWarehouse.getDistanceInMetersFromPreviousWaypoint())
                .setTimeInSecondsFromPreviousWaypoint(startingWarehouse.getTimeInSecondsFromPreviousWaypoint());
    }

    /**
     * Builds a waypoint from server route details, keeping its id and Fox ID. Deliveries keep
     * their ids and recorded attempts, and operating hours come from the optimized form. The ETA
     * goes through Clocks.toNullableDate, so a missing ETA does not fail.
     */
    private FlowWaypoint buildWaypoint(InternalWaypoint waypoint, int priority) {
        return FlowWaypoint.create(waypoint.getId(), priority, buildDeliveries(waypoint.getInternalDeliveries()), buildOptimizedOperatingHours(waypoint.getOperatingHours()))
                .setFoxId(waypoint.getFoxId())
                .setName(waypoint.getName())
                .setLocation(ofNullable(waypoint.getLocation()))
                .setAddress(ofNullable(waypoint.getAddress()))
                .setCustomerId(waypoint.getCustomerId())
                .setEta(Clocks.toNullableDate(waypoint.getEta()))
                .setServiceTimeInSeconds(ofNullable(waypoint.getServiceTimeInSeconds()))
                .setDistanceInMetersFromPreviousWaypoint(waypoint.getDistanceInMetersFromPreviousWaypoint())
                .setTimeInSecondsFromPreviousWaypoint(waypoint.getTimeInSecondsFromPreviousWaypoint())
                .setEmail(waypoint.getContactEmail())
                .setPhone(waypoint.getContactPhone())
                .setContactName(waypoint.getContactName())
                .setWaitingTimeInSeconds(waypoint.getWaitingTimeInSeconds());
    }

    /**
     * Overload used for server deliveries that already carry ids and attempts, as opposed to the
     * Collection<Delivery> form that generates new ids.
     */
    static List<FlowDelivery> buildDeliveries(List<DeliveryWithAttempts> deliveries) {
        return Stream.of(deliveries)
                .map((d) -> mapDelivery(d))
                .collect(Collectors.toList());
    }

    private static FlowDelivery mapDelivery(DeliveryWithAttempts v) {
        return buildDelivery(v);
    }

    static FlowDelivery buildDelivery(DeliveryWithAttempts delivery) {
        // Attempts are taken from getOrderedAttempts, so the stored list follows that order. A
        // null Fox ID becomes an empty Optional.
        return FlowDelivery.create(delivery.getId(), delivery.getProduct(), delivery.getQuantity(), buildDeliveryAttempts(delivery.getOrderedAttempts()))
                .setFoxId(ofNullable(delivery.getFoxId()));
    }

    static List<FlowOperatingHours> buildOptimizedOperatingHours(Collection<OptimizedOperatingHours> operatingHours) {
        return Stream.of(operatingHours)
                .map(FlowRouteStore2::buildOptimizedOperatingHours)
                .collect(Collectors.toList());
    }

    static FlowOperatingHours buildOptimizedOperatingHours(OptimizedOperatingHours operatingHours) {
        return FlowOperatingHours.create(operatingHours.getStart(), operatingHours.getEnd());
    }

    /**
     * Maps each recorded attempt one to one, in list order.
     */
    static List<FlowDeliveryAttempt> buildDeliveryAttempts(List<DeliveryAttemptRecord> attempts) {
        return Stream.of(attempts)
                .map(a -> mapDeliveryAttempt(a))
                .collect(Collectors.toList());
    }

    private static FlowDeliveryAttempt mapDeliveryAttempt(DeliveryAttemptRecord deliveryAttemptRecord) {
        return buildDeliveryAttempt(deliveryAttemptRecord);
    }

    /**
     * Copies every field of the record. Fox ID, notes, delivery code and quantity may be null on
     * the record and are stored as Optionals; id, status, timestamp, location, validity and route
     * version are copied directly.
     */
    static FlowDeliveryAttempt buildDeliveryAttempt(DeliveryAttemptRecord deliveryAttemptRecord) {
        return FlowDeliveryAttempt.builder()
                .setId(deliveryAttemptRecord.getId())
                .setFoxId(ofNullable(deliveryAttemptRecord.getFoxId()))
                .setStatus(deliveryAttemptRecord.getStatus())
                .setTimestamp(deliveryAttemptRecord.getTimestamp())
                .setLocation(deliveryAttemptRecord.getLocation())
                .setNotes(ofNullable(deliveryAttemptRecord.getNotes()))
                .setValid(deliveryAttemptRecord.isValid())
                .setRouteVersion(deliveryAttemptRecord.routeVersion())
                .setDeliveryCode(ofNullable(deliveryAttemptRecord.getDeliveryCode()))
                .setQuantity(ofNullable(deliveryAttemptRecord.getQuantity()))
                .build();
    }

    @Override
    public Optional<FlowRoute> findCurrent() {
        return executor.runInTransaction((db) -> {
            return findNextRoute(db);
        });
    }

    /**
     * Picks the unfinished route with version above -2 and the earliest start time. All matching
     * rows are loaded and sorted in memory, and an empty result gives an empty Optional.
     */
    private static Optional<FlowRoute> findNextRoute(DatabaseDefinition db) {
        return Stream.of(select()
                .from(FlowRoute.class)
                .where(FlowRouteAdapter.isFinishedProperty.is(false))
                .and(FlowRouteAdapter.versionProperty.greaterThan(-2))
                .queryList())
                .sorted((a,b) -> compareByStartTime(a, b))
                .findFirst();
    }

    /**
     * Orders by start time in milliseconds, then by id. Two routes starting at the same
     * millisecond with ids "a" and "b" therefore sort "a" first, which keeps the choice
     * deterministic.
     */
    private static int compareByStartTime(final FlowRoute a, final FlowRoute b) {
        return ComparisonChain.start().compare(a.getStartTime().getMillis(), b.getStartTime().getMillis())
                .compare(a.getId(), b.getId()).result();
    }

    @Override
    public Optional<FlowRoute> findByToken(String routeId) {
        return executor.runInTransaction((db) -> {
            return findRouteById(routeId, db);
        });
    }

    /**
     * querySingle returns the first matching row or null, and ofNullable turns a missing route
     * into an empty Optional.
     */
    private static Optional<FlowRoute> findRouteById(String routeId, DatabaseDefinition db) {
        return ofNullable(select().from(FlowRoute.class)
                .where(FlowRouteAdapter.idProperty.eq(routeId))
                .querySingle());
    }

    @Override
    public Set<RouteKey> getKeys() {
        return executor.runInTransaction((db) -> {
            return getAllRouteStubs(db);
        });
    }

    /**
     * Builds keys only for unfinished routes. Just the five columns RouteKey needs are selected,
     * so the loaded FlowRoute objects are partial and are not saved back.
     */
    private static ImmutableSet<RouteKey> getAllRouteStubs(DatabaseDefinition db) {
        return Stream.of(select(
                FlowRouteAdapter.idProperty,
                FlowRouteAdapter.nameProperty,
                FlowRouteAdapter.startTimeProperty,
                FlowRouteAdapter.foxIdProperty,
                FlowRouteAdapter.versionProperty)
                .from(FlowRoute.class)
                .where(FlowRouteAdapter.isFinishedProperty.is(false))
                .queryList())
                .map(FlowRouteStore2::toRouteStub)
                .collect(ListCollector.toImmutableSet());
    }

    private static RouteKey toRouteStub(FlowRoute r) {
        // A null Fox ID becomes an empty Optional inside the TimestampedKey.
        return RouteKey.of(TimestampedKey.create(r.getId(), ofNullable(r.getFoxId())), r.getVersion(), r.getName(), r.getStartTime());
    }

    public List<FlowRoute> getActiveRoutes() {
        return executor.runInTransaction((db) -> {
            return getActiveRoutes(db);
        });
    }

    /**
     * Returns every unfinished route with no version filter, so stub and imported routes are
     * included.
     */
    private static List<FlowRoute> getActiveRoutes(DatabaseDefinition db) {
        return select().from(FlowRoute.class).where(FlowRouteAdapter.isFinishedProperty.is(false)).queryList();
    }

    @Override
    public List<FlowRoute> getAll() {
        return executor.runInTransaction((db) -> {
            return getAllRoutes(db);
        });
    }

    private static List<FlowRoute> getAllRoutes(DatabaseDefinition db) {
        return select().from(FlowRoute.class).queryList();
    }

    @Override
    public Set<String> getDeliveryIds(String waypointId) {
        return executor.runInTransaction((db) -> {
            return getDeliveryRouteIds(waypointId, db);
        });
    }

    /**
     * Reads only the delivery-id column for the waypoint. A waypoint with no deliveries, including
     * an unknown waypoint id, raises MessageException instead of returning an empty set.
     */
    private static ImmutableSet<String> getDeliveryRouteIds(String waypointId, DatabaseDefinition db) {
        List<FlowDelivery> taskDeliveries = select(FlowDeliveryAdapter.deliveryId)
                .from(FlowDelivery.class)
                .where(FlowDeliveryAdapter.waypointId.is(waypointId))
                .queryList();

        if (taskDeliveries.isEmpty()) {
            throw new MessageException();
        }

        return Stream.of(taskDeliveries)
                .map(FlowDelivery::getId)
                .collect(ListCollector.toImmutableSet());
    }

    @Override
    public Map<String, FlowDelivery> getDeliveries(Set<String> ids) {
        // An empty request returns an empty map without touching the database.
        if (ids.isEmpty()) {
            return Collections.emptyMap();
        }
        return executor.runInTransaction((db) -> {
            return findDeliveriesById(ids, db);
        });
    }

    /**
     * Requires that every requested id is found: asking for {d1, d2} when only d1 is stored gives
     * 1 != 2 and throws. Maps.uniqueIndex would also reject two rows sharing an id.
     */
    private static ImmutableMap<String, FlowDelivery> findDeliveriesById(Set<String> ids, DatabaseDefinition db) {
        List<FlowDelivery> taskDeliveries = select()
                .from(FlowDelivery.class)
                .where(FlowDeliveryAdapter.deliveryId.in(ids))
                .queryList();

        if (ids.size() != taskDeliveries.size()) {
            throw new MessageException();
        }

        return Maps.uniqueIndex(taskDeliveries, FlowDelivery::getId);
    }

    @Override
    public <T extends AbstractDeliveryAttempt> Multimap<String, AttemptWithOperatingHours> attachOperatingHours(
            final Multimap<String, T> deliveryAttempts, final DateTime timestamp,
            final Optional<Location> deviceLocation) {
        // The requested delivery ids are the multimap's key set. Several attempts for the same
        // delivery share one key.
        Set<String> deliveryIds = deliveryAttempts.keySet();
        return executor.runInTransaction((db) -> {
            return addDeliveryAttempts(deliveryAttempts, deliveryIds, timestamp, deviceLocation, db);
        });
    }

    /**
     * Loads the routes that own the requested deliveries and attaches each new attempt to its
     * in-memory FlowDelivery. All attempts are written in one batch, and each is returned paired
     * with any operating hours the caller sent.
     */
    private <T extends AbstractDeliveryAttempt> ImmutableMultimap<String, AttemptWithOperatingHours> addDeliveryAttempts(
            final Multimap<String, T> deliveryAttempts,
            final Set<String> deliveryIds,
            final DateTime timestamp,
            final Optional<Location> deviceLocation,
            final DatabaseDefinition db) {
        // The joins run route to waypoint to delivery, filtered by delivery id. DISTINCT stops a
        // route with several matching deliveries from loading more than once, and the deliveries
        // are later read from each route's own waypoints.
        List<FlowRoute> routes = select(Property.allProperty(FlowRoute.class)).distinct()
                .from(FlowRoute.class)
                .leftOuterJoin(FlowWaypoint.class)
                .on(FlowRouteAdapter.idProperty.withTable().eq(FlowWaypointAdapter.routeIdProperty.withTable()))
                .leftOuterJoin(FlowDelivery.class)
                .on(FlowWaypointAdapter.idProperty.withTable().eq(FlowDeliveryAdapter.waypointId.withTable()))
                .where(FlowDeliveryAdapter.deliveryId.withTable().in(deliveryAttempts.keySet()))
                .queryList();

        Map<String, FlowDelivery> deliveries = mapDeliveriesById(deliveryIds, routes);

        // Only a total miss fails here. If some ids are found and others are not, this check
        // passes and the failure comes from getDeliveryVersions below.
        if (deliveries.size() == 0) {
            MessageException ex = new MessageException("Could not find deliveries for which to add attempts");
            ex.withAttribute("delivery_ids", Joiner.on(";").join(deliveryIds));
            throw ex;
        }

        // This runs before any attempt is built. Through getClientIdMap it throws
        // MessageException if any requested delivery id has no route, so the per-entry lookups
        // below only see ids that exist.
        Map<String, Integer> deliveryVersions = getDeliveryVersions(deliveryIds);
        // Attempts are collected into this builder and written together after the loop, not saved
        // one by one.
        FastStoreModelTransaction.Builder<FlowDeliveryAttempt> txBuilder = FastStoreModelTransaction
                .saveBuilder(FlowManager.getModelAdapter(FlowDeliveryAttempt.class));

        // HashMultimap holds equal key and value pairs only once, so two identical attempt results
        // for the same delivery collapse to one entry.
        Multimap<String, AttemptWithOperatingHours> persistedAttempts = HashMultimap.create();

        Stream.of(deliveryAttempts.entries())
                .forEach((entry) -> addAttemptToDelivery(timestamp, deviceLocation, deliveryVersions, deliveries,
                        txBuilder, persistedAttempts, entry));

        // The batch runs against the writable database of the current transaction's definition.
        // The in-memory FlowDelivery objects were changed, but they are not saved here.
        txBuilder.build().execute(db.getWritableDatabase());

        return ImmutableMultimap.copyOf(persistedAttempts);
    }

    /**
     * Builds one attempt for one entry, records it on its delivery, queues it for the batch save
     * and adds the returned pair. The deliveryVersions and deliveries maps must already contain
     * the entry's id, which addDeliveryAttempts checks before the loop.
     */
    private static <T extends AbstractDeliveryAttempt> void addAttemptToDelivery(final DateTime timestamp,
                                                                                 final Optional<Location> deviceLocation,
                                                                                 final Map<String, Integer> deliveryVersions,
                                                                                 final Map<String, FlowDelivery> deliveries,
                                                                                 final FastStoreModelTransaction.Builder<FlowDeliveryAttempt> txBuilder,
                                                                                 final Multimap<String, AttemptWithOperatingHours> persistedAttempts,
                                                                                 final Map.Entry<String, T> entry) {
        final String deliveryId = entry.getKey();
        T deliveryAttempt = entry.getValue();
        // The attempt's optimized route version is optional; when present it is stored as the
        // visible route version.
        Optional<RouteVersion> attemptRouteVersion = Optional.ofNullable(deliveryAttempt.getOptimizedRouteVersion()).map(RouteVersion::of);
        // The Fox ID always starts empty here. updateSequences fills it in later, keyed by the attempt's
        // local id.
        FlowDeliveryAttempt attempt = FlowDeliveryAttempt.builder(deliveryAttempt, timestamp, deviceLocation)
                .setFoxId(empty())
                .setRouteVersion(deliveryVersions.get(deliveryId))
                .setVisibleRouteVersion(attemptRouteVersion.map(RouteVersion::getValue))
                .build();

        deliveries.get(deliveryId).addAttempt(attempt);
        txBuilder.add(attempt);

        // Attempts whose type carries operating hours are paired with those hours, which may be
        // null and so become an empty Optional. Other attempt types are paired with no hours.
        persistedAttempts.put(deliveryId,
                entry.getValue() instanceof AbstractDeliveryAttemptWithOperatingHours ?
                RouteWithOperatingHours.of(attempt, ofNullable(((AbstractDeliveryAttemptWithOperatingHours) entry
                        .getValue()).getOperatingHours()))
                :
                RouteWithOperatingHours.of(attempt));
    }

    /**
     * Walks every loaded route's waypoints and deliveries, keeps only the requested ids, and keys
     * them by delivery id. Requested ids that are not found are simply absent from the map.
     */
    private Map<String, FlowDelivery> mapDeliveriesById(Set<String> deliveryIds, List<FlowRoute> routes) {
        return Stream.of(routes)
                .flatMap((r) -> getWaypoints2(r))
                .flatMap((w) -> getDeliveries3(w))
                .filter((d) -> containsDelivery(deliveryIds, d))
                .distinct()
                .collect(Collectors.toMap(OptimizedDelivery::getId, (v) -> identity(v)));
    }

    private static Stream<FlowWaypoint> getWaypoints2(FlowRoute r) {
        return Stream.of(r.getFlowWaypoints());
    }

    private static Stream<FlowDelivery> getDeliveries3(FlowWaypoint w) {
        return Stream.of(w.getFlowDeliveries());
    }

    private static boolean containsDelivery(Set<String> deliveryIds, FlowDelivery d) {
        return deliveryIds.contains(d.getId());
    }

    @Override
    public FlowDelivery getDelivery(String deliveryId) {
        return executor.runInTransaction((db) -> {
            return findDeliveryById(deliveryId, db);
        });
    }

    /**
     * Loads the route holding the delivery and finds the delivery inside its waypoints. It then
     * invalidates the delivery's last valid attempt and saves it, so this getter changes stored
     * data on every call.
     */
    private static FlowDelivery findDeliveryById(String deliveryId, DatabaseDefinition db) {
        FlowRoute route = select(Property.allProperty(FlowRoute.class))
                .distinct()
                .from(FlowRoute.class)
                .leftOuterJoin(FlowWaypoint.class)
                .on(FlowRouteAdapter.idProperty.withTable().eq(FlowWaypointAdapter.routeIdProperty.withTable()))
                .leftOuterJoin(FlowDelivery.class)
                .on(FlowWaypointAdapter.idProperty.withTable().eq(FlowDeliveryAdapter.waypointId.withTable()))
                .where(FlowDeliveryAdapter.deliveryId.withTable().eq(deliveryId))
                .querySingle();

        // No route holding the delivery id means MessageException instead of null.
        if (route == null) {
            throw new MessageException();
        }

        FlowDelivery delivery = Stream.of(route.getFlowWaypoints())
                .flatMap((w) -> getDeliveries2(w))
                .filter((d) -> hasDeliveryId2(deliveryId, d))
                .findSingle()
                .orElseThrow(MessageException::new);
        delivery.invalidateLastValidAttempt();
        delivery.save();
        return delivery;
    }

    private static Stream<FlowDelivery> getDeliveries2(FlowWaypoint w) {
        return Stream.of(w.getFlowDeliveries());
    }

    private static boolean hasDeliveryId2(String deliveryId, FlowDelivery d) {
        return d.getId().equals(deliveryId);
    }

    @Override
    public void updateSequences(Map<String, Long> foxIds) {
        executor.runInTransaction((db) -> { setFoxIdsInTransaction(foxIds, db); });
    }

    /**
     * Assigns server Fox IDs to stored attempts, keyed by their local attempt ids. The join chain
     * reaches down to attempts only to select the owning routes; the attempts are then found again
     * by walking each route's graph.
     */
    private static void setFoxIdsInTransaction(Map<String, Long> foxIds, DatabaseDefinition db) {
        Set<String> localIds = foxIds.keySet();

        List<FlowRoute> foundRoutes = select(Property.allProperty(FlowRoute.class)).distinct()
                .from(FlowRoute.class)
                .leftOuterJoin(FlowWaypoint.class)
                .on(FlowRouteAdapter.idProperty.withTable().eq(FlowWaypointAdapter.routeIdProperty.withTable()))
                .leftOuterJoin(FlowDelivery.class)
                .on(FlowWaypointAdapter.idProperty.withTable().eq(FlowDeliveryAdapter.waypointId.withTable()))
                .leftOuterJoin(FlowDeliveryAttempt.class)
                .on(FlowDeliveryAdapter.deliveryId.withTable().eq(FlowDeliveryAttemptAdapter.deliveryId.withTable()))
                .where(FlowDeliveryAttemptAdapter.ID.withTable().in(localIds))
                .queryList();

        // Fails only when no route holds any of the ids. Ids that match no attempt are skipped
        // silently when at least one route is found.
        if (foundRoutes.isEmpty()) {
            throw new MessageException("Cannot find delivery attempts to set Fox ID");
        }

        List<FlowDeliveryAttempt> attemptsToSet = Stream.of(foundRoutes)
                .flatMap((r) -> getWaypoints(r))
                .flatMap((w) -> getDeliveries(w))
                .flatMap((d) -> getAttempts(d))
                .filter((a) -> containsAttempt(localIds, a))
                .collect(Collectors.toList());

        Stream.of(attemptsToSet).forEach((a) -> applyFoxId(foxIds, a));

        // Only the matched attempts are written, as one batch on the transaction's writable
        // database; routes, waypoints and deliveries are not re-saved.
        FastStoreModelTransaction.saveBuilder(FlowManager.getModelAdapter(FlowDeliveryAttempt.class))
                .addAll(attemptsToSet)
                .build()
                .execute(db.getWritableDatabase());
    }

    private static Stream<FlowWaypoint> getWaypoints(FlowRoute r) {
        return Stream.of(r.getFlowWaypoints());
    }

    private static Stream<FlowDelivery> getDeliveries(FlowWaypoint w) {
        return Stream.of(w.getFlowDeliveries());
    }

    private static Stream<FlowDeliveryAttempt> getAttempts(FlowDelivery d) {
        return Stream.of(d.getAttempts());
    }

    private static boolean containsAttempt(Set<String> localIds, FlowDeliveryAttempt a) {
        return localIds.contains(a.getId());
    }

    private static void applyFoxId(Map<String, Long> foxIds, FlowDeliveryAttempt a) {
        // A null value in the map clears the Fox ID to an empty Optional instead of failing.
        a.setFoxId(ofNullable(foxIds.get(a.getId())));
    }

    /**
     * Maps each delivery id to the version of the route holding it, in two steps: delivery to
     * route id, then route id to version. With d1 and d2 both on route r1 at version 3, the result
     * is {d1: 3, d2: 3}, and r1 is looked up once.
     */
    protected Map<String, Integer> getDeliveryVersions(Set<String> taskDeliveryIds) {
        // getClientIdMap throws when any id has no route, so every entry below has a route id.
        final Map<String, String> deliveryRouteIds = getClientIdMap(taskDeliveryIds);
        final Map<String, Integer> routeVersions = executor.runInTransaction((db) -> {
            return getRouteVersions(deliveryRouteIds, db);
        });

        // Stream.of over a map streams its entries, so each delivery-to-route entry turns into a
        // delivery-to-version entry.
        return Stream.of(deliveryRouteIds)
                .collect(Collectors.toMap((e) -> keyOf((e)),
                        (e) -> versionOf(routeVersions, e)));
    }

    private Map<String, Integer> getRouteVersions(Map<String, String> deliveryRouteIds, DatabaseDefinition db) {
        Map<String, Integer> routeVersions = new HashMap<>();

        for (final String routeId : deliveryRouteIds.values()) {
            // The containsKey check means each route is looked up once, however many deliveries
            // share it.
            if (!routeVersions.containsKey(routeId)) {
                Optional<FlowRoute> foundRoute = findByToken(routeId);

                // A route that was just resolved for a delivery but cannot be loaded now raises
                // MessageException.
                if (!foundRoute.isPresent()) {
                    throw new MessageException();
                }

                routeVersions.put(routeId, foundRoute.get().getVersion());
            }
        }

        return routeVersions;
    }

    private static String keyOf(Map.Entry<String, String> e) { return e.getKey(); }

    private static Integer versionOf(Map<String, Integer> routeVersions, Map.Entry<String, String> e) {
        return routeVersions.get(e.getValue());
    }

    /**
     * An empty set returns an empty map at once. Otherwise the result maps each delivery id to its
     * route id and must cover every requested id.
     */
    @Override
    public Map<String, String> getClientIdMap(final Set<String> deliveryIds) {
        if (deliveryIds.isEmpty()) {
            return Collections.emptyMap();
        }
        return executor.runInTransaction((db) -> {
            return getDeliveryRouteIdMap(deliveryIds, db);
        });
    }

    /**
     * First finds the waypoint ids of the requested deliveries, then loads the routes owning those
     * waypoints. The final mapping comes from walking the loaded routes.
     */
    private Map<String, String> getDeliveryRouteIdMap(final Set<String> deliveryIds, DatabaseDefinition db) {
        List<String> waypointIds = Stream.of(select(FlowDeliveryAdapter.waypointId)
                .from(FlowDelivery.class)
                .where(FlowDeliveryAdapter.deliveryId.in(deliveryIds))
                .queryList())
                .map(FlowDelivery::getWaypointId)
                .collect(Collectors.toList());

        // The raw "*" property is qualified with the FlowRoute table, so only route columns are
        // selected even though waypoints are joined. With no DISTINCT, a route with several
        // matching waypoints can appear more than once in the list.
        List<FlowRoute> routes = select(new Property<>(FlowRoute.class, NameAlias.rawBuilder("*").build()).withTable())
                .from(FlowRoute.class)
                .innerJoin(FlowWaypoint.class)
                .on(FlowRouteAdapter.idProperty.withTable().eq(FlowWaypointAdapter.routeIdProperty))
                .where(FlowWaypointAdapter.idProperty.withTable().in(waypointIds))
                .queryList();

        return mapRouteIdsByDelivery(deliveryIds, routes);
    }

    /**
     * Finds, for each requested delivery, the first loaded route whose waypoints contain it.
     * Unmatched ids are left out and then make the size check fail.
     */
    private Map<String, String> mapRouteIdsByDelivery(final Set<String> deliveryIds,
                                                      final List<FlowRoute> routes) {
        final ImmutableMap.Builder<String, String> routesByDelivery = ImmutableMap.builder();

        deliveriesLoop:
        for (String deliveryId : deliveryIds) {
            for (FlowRoute route : routes) {
                for (FlowWaypoint waypoint : route.getFlowWaypoints()) {
                    Stream<FlowDelivery> deliveries = Stream.of(waypoint.getFlowDeliveries());
                    if (deliveries.filter((d) -> hasDeliveryId(deliveryId, d)).findFirst().isPresent()) {
                        routesByDelivery.put(deliveryId, route.getId());
                        // The labeled continue moves to the next delivery after the first match.
                        // That keeps each id from being put twice, which would make
                        // ImmutableMap.Builder.build() throw when a route appears twice in the
                        // list.
                        continue deliveriesLoop;
                    }
                }
            }
        }

        Map<String, String> deliveries = routesByDelivery.build();

        // Three requested ids with only two resolved give 2 != 3 and throw, so callers either get
        // every id mapped or an exception.
        if (deliveries.size() != deliveryIds.size()) {
            throw new MessageException();
        }

        return deliveries;
    }

    private static boolean hasDeliveryId(String deliveryId, FlowDelivery d) {
        return deliveryId.equals(d.getId());
    }

    @Override
    public boolean isEmpty() {
        // Reports empty only when no stored route has a version above -2.
        return !executor.runInTransaction((db) -> {
            return hasActiveRoute(db);
        });
    }

    private static Boolean hasActiveRoute(DatabaseDefinition db) {
        // Unlike findCurrent, this does not filter on isFinished. Any stored route with version
        // above -2 counts, finished or not.
        return select()
                .from(FlowRoute.class)
                .where(FlowRouteAdapter.versionProperty.greaterThan(-2))
                .querySingle() != null;
    }

    /**
     * Does not delete anything. It marks the stored route finished and saves it, and a missing
     * route raises MessageException.
     */
    @Override
    public void removeRoute(String routeId) {
        executor.runInTransaction((db) -> { finishRouteInTransaction(routeId, db); });
    }

    private void finishRouteInTransaction(String routeId, DatabaseDefinition db) {
        FlowRoute route = findByToken(routeId).orElseThrow(MessageException::new);
        route.finishRoute();
        route.save();
    }

    @Override
    public void clear() {
        executor.runInTransaction((db) -> { deleteAllRoutes(db); });
    }

    /**
     * Deletes every FlowRoute row in one statement, with no filter on finished state or version.
     */
    private static void deleteAllRoutes(DatabaseDefinition db) {
        delete().from(FlowRoute.class).execute();
    }

    /**
     * Does more than a check: it loads the route, starts it if it has not started, and saves it.
     * It returns true only when that change happens, so a second call on the same route returns
     * false, and an unknown id raises MessageException.
     */
    @Override
    public boolean hasRoute(String routeId) {
        return executor.runInTransaction((db) -> {
            return startRouteInTransaction(routeId, db);
        });
    }

    private Boolean startRouteInTransaction(String routeId, DatabaseDefinition db) {
        FlowRoute route = findByToken(routeId).orElseThrow(MessageException::new);
        if (!route.hasRouteStarted()) {
            route.startRoute();
            route.save();
            return true;
        }
        return false;
    }

    /**
     * Value function for the Collectors.toMap in mapDeliveriesById, returning the delivery itself.
     */
    private static FlowDelivery identity(FlowDelivery v) {
        return v;
    }
}
