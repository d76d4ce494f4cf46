/*
 * Converts a DriverRoute, which pairs a driver with route details, to and from one JSON object.
 * writeRoute walks the warehouses, vehicle, waypoints and each waypoint's deliveries and operating
 * hours through private ...ToJson helpers. readRoute reads the same keys back through the matching
 * jsonTo... helpers to rebuild a FlowRoute and a Driver. Times are stored as epoch milliseconds
 * and restored with Clocks.fromMillis. Identifiers and arrays are required on read, while nullable
 * fields pass through GsonUtils wrappers. Route version and the started flag are not in the JSON,
 * so they get fixed values on read.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.models.route.FlowDelivery;
import io.foxtrot.android.sdk.models.route.FlowOperatingHours;
import io.foxtrot.android.sdk.models.route.FlowRoute;
import io.foxtrot.android.sdk.models.route.FlowVehicle;
import io.foxtrot.android.sdk.models.route.FlowWarehouse;
import io.foxtrot.android.sdk.models.route.FlowWaypoint;
import io.foxtrot.android.sdk.operations.models.DriverRoute;
import io.foxtrot.common.core.models.Driver;
import io.foxtrot.common.core.models.Location;
import io.foxtrot.common.core.models.route.DeliveryWithAttempts;
import io.foxtrot.common.core.models.route.IdentifiedVehicle;
import io.foxtrot.common.core.models.route.InternalWaypoint;
import io.foxtrot.common.core.models.route.OptimizedOperatingHours;
import io.foxtrot.common.core.models.route.RouteDetails;
import io.foxtrot.common.core.models.route.WarehouseTerminus;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.annimon.stream.Stream;
import io.foxtrot.deps.google.gson.JsonArray;
import io.foxtrot.deps.google.gson.JsonDeserializationContext;
import io.foxtrot.deps.google.gson.JsonDeserializer;
import io.foxtrot.deps.google.gson.JsonElement;
import io.foxtrot.deps.google.gson.JsonObject;
import io.foxtrot.deps.google.gson.JsonParseException;
import io.foxtrot.deps.google.gson.JsonSerializationContext;
import io.foxtrot.deps.google.gson.JsonSerializer;
import io.foxtrot.deps.google.guava.base.Strings;
import io.foxtrot.deps.google.guava.collect.ImmutableMap;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;

public final class RouteTypeAdapter implements JsonDeserializer, JsonSerializer {
    @Override
    public Object deserialize(JsonElement json, Type typeOfT,
                              JsonDeserializationContext context) throws JsonParseException {
        return readRoute(json, typeOfT, context);
    }

    @Override
    public JsonElement serialize(Object argument, Type typeOfArgument, JsonSerializationContext context) {
        // The cast throws ClassCastException if the argument is not a DriverRoute.
        return writeRoute((DriverRoute) argument, typeOfArgument, context);
    }

    public JsonElement writeRoute(DriverRoute src, Type type, JsonSerializationContext context) {
        final Driver driver = src.getDriver();
        final RouteDetails route = src.getRoute();

        // Waypoints are written in the order getInternalWaypoints yields them. On read, that array
        // position becomes each waypoint's index.
        final JsonArray jsonWaypoints = new JsonArray();
        Stream.of(route.getInternalWaypoints()).forEach(currentWaypoint -> jsonWaypoints.add(waypointToJson(currentWaypoint)));

        // ImmutableMap rejects null values, which is why name and driver_name pass through
        // nullToJsonNull. Unwrapped values such as route.getId() and driver.getId() must be
        // non-null, or build throws a NullPointerException.
        return GsonUtils.toJsonObject(
                ImmutableMap.<String, Object>builder()
                        .put("client_id", route.getId())
                        .put("start_time", route.getStartTime().getMillis())
                        .put("name", GsonUtils.nullToJsonNull(route.getName()))
                        .put("driver_external_id", driver.getId())
                        .put("driver_name", GsonUtils.nullToJsonNull(driver.getName()))
                        .put("starting_warehouse", stopToJson(route.getStartingWarehouse()))
                        .put("ending_warehouse", stopToJson(route.getEndingWarehouse()))
                        .put("waypoints", jsonWaypoints)
                        .put("vehicle", GsonUtils.optionalToValue(
                                route.getVehicle().map(RouteTypeAdapter::vehicleToJson))
                        )
                        .build()
        );
    }

    /**
     * client_id, start_time, driver_external_id, starting_warehouse, ending_warehouse and
     * waypoints must be present. A missing one makes the get or getAs call fail. name, driver_name
     * and vehicle are read through the lenient GsonUtils helpers.
     */
    public DriverRoute readRoute(JsonElement json, Type typeOfT,
                                 JsonDeserializationContext context) throws JsonParseException {
        final JsonObject jRoot = json.getAsJsonObject();
        final String id = jRoot.get("client_id").getAsString();
        final DateTime startTime = Clocks.fromMillis(jRoot.get("start_time").getAsLong());
        final String name = GsonUtils.getString(jRoot, "name");
        final String driverExternalId = jRoot.get("driver_external_id").getAsString();
        final String driverName = GsonUtils.getStringOrEmpty(jRoot, "driver_name");
        // When GsonUtils.getJsonObject yields null, the vehicle Optional is empty and
        // jsonToVehicle is not called.
        Optional<FlowVehicle> vehicle = Optional.ofNullable(GsonUtils.getJsonObject(jRoot, "vehicle"))
                .map(RouteTypeAdapter::jsonToVehicle);
        final FlowWarehouse startingWarehouse = jsonToWarehouse(jRoot.getAsJsonObject("starting_warehouse"));
        final FlowWarehouse endingWarehouse = jsonToWarehouse(jRoot.getAsJsonObject("ending_warehouse"));
        // enumerateIterator pairs each array element with its position. readIndexedWaypoint passes
        // that position to jsonToWaypoint as the waypoint index, so the order writeRoute emitted
        // is kept.
        final List<FlowWaypoint> waypoints = IndexedStreams.enumerateIterator(jRoot.get("waypoints").getAsJsonArray().iterator())
                .map(this::readIndexedWaypoint)
                .collect(ListCollector.toImmutableList());

        // Version -1 and hasStarted false are fixed because the JSON carries neither. A route read
        // back therefore always starts out not started, with version -1.
        final FlowRoute route = FlowRoute.create(id)
                .setName(name)
                .setHasStarted(false)
                .setStartTime(startTime)
                .setVersion(-1)
                .setStartingWarehouse(startingWarehouse)
                .setEndingWarehouse(endingWarehouse)
                .setVehicle(vehicle);
        route.addWaypoints(waypoints);

        final Driver driver = Driver.builder()
                .setId(driverExternalId)
                .setName(driverName)
                .build();
        return DriverRoute.builder()
                .setDriver(driver)
                .setRoute(route)
                .build();
    }

    private FlowWaypoint readIndexedWaypoint(IndexedStreams.IndexedValue<JsonElement> indexedValue) {
        int index = indexedValue.getIndex();
        JsonObject value = indexedValue.getValue().getAsJsonObject();
        return jsonToWaypoint(value, index);
    }

    /**
     * Latitude and longitude are written as numbers. jsonToLocation reads them back with
     * getAsDouble, so both keys are required on read.
     */
    static JsonObject locationToJson(Location location) {
        return GsonUtils.toJsonObject(
                ImmutableMap.of(
                        "latitude", location.getLatitude(),
                        "longitude", location.getLongitude()
                )
        );
    }

    static Location jsonToLocation(JsonObject json) {
        return Location.create(
                json.get("latitude").getAsDouble(),
                json.get("longitude").getAsDouble()
        );
    }

    /**
     * Strings.nullToEmpty turns a null plate number into "", so plate_number is always present in
     * output.
     */
    static JsonObject vehicleToJson(IdentifiedVehicle vehicle) {
        return GsonUtils.toJsonObject(
                ImmutableMap.of(
                        "plate_number", Strings.nullToEmpty(vehicle.getPlateNumber())
                )
        );
    }

    static FlowVehicle jsonToVehicle(JsonObject json) {
        return FlowVehicle.create(
                GsonUtils.getStringOrEmpty(json, "plate_number")
        );
    }

    /**
     * is_stub is always written from stop.isStub(). name and address may be null and become JSON
     * null.
     */
    private JsonObject stopToJson(WarehouseTerminus stop) {
        return GsonUtils.toJsonObject(
                ImmutableMap.<String, Object>builder()
                        .put("client_id", stop.getId())
                        .put("location", locationToJson(stop.getLocation()))
                        .put("name", GsonUtils.nullToJsonNull(stop.getName()))
                        .put("address", GsonUtils.nullToJsonNull(stop.getAddress()))
                        .put("is_stub", stop.isStub())
                        .build()
        );
    }

    private FlowWarehouse jsonToWarehouse(JsonObject json) {
        // client_id and location are required. name and address are read through the lenient
        // GsonUtils.getString.
        String id = json.get("client_id").getAsString();
        Location location = jsonToLocation(json.getAsJsonObject("location"));
        // When GsonUtils.getBoolean yields null, as for JSON without is_stub, the warehouse is
        // treated as not a stub.
        Boolean isStub = Optional.ofNullable(GsonUtils.getBoolean(json, "is_stub")).orElse(false);

        return FlowWarehouse.create(id)
                .setLocation(location)
                .setName(GsonUtils.getString(json, "name"))
                .setAddress(GsonUtils.getString(json, "address"))
                .setIsStub(isStub);
    }

    /**
     * Operating hours are written as start and end epoch milliseconds, and jsonToHours requires
     * both keys.
     */
    private JsonObject hoursToJson(OptimizedOperatingHours hours) {
        return GsonUtils.toJsonObject(
                ImmutableMap.of(
                        "start", hours.getStart().getMillis(),
                        "end", hours.getEnd().getMillis()
                )
        );
    }

    private FlowOperatingHours jsonToHours(JsonObject json) {
        return FlowOperatingHours.create(
                Clocks.fromMillis(json.get("start").getAsLong()),
                Clocks.fromMillis(json.get("end").getAsLong())
        );
    }

    /**
     * quantity may be null and is written as JSON null. product is put unwrapped, so it must be
     * non-null for ImmutableMap.
     */
    private JsonObject deliveryToJson(DeliveryWithAttempts delivery) {
        return GsonUtils.toJsonObject(
                ImmutableMap.<String, Object>builder()
                        .put("client_id", delivery.getId())
                        .put("product", delivery.getProduct())
                        .put("quantity", GsonUtils.nullToJsonNull(delivery.getQuantity()))
                        .build()
        );
    }

    /**
     * Delivery attempts are not part of the JSON, so every delivery read back starts with an empty
     * attempt list.
     */
    private FlowDelivery jsonToDelivery(JsonObject json) {
        return FlowDelivery.create(
                json.get("client_id").getAsString(),
                json.get("product").getAsString(),
                GsonUtils.getDouble(json, "quantity"),
                Collections.emptyList()
        );
    }

    private JsonObject waypointToJson(InternalWaypoint waypoint) {
        // A null service time is written as JSON null under service_time. jsonToWaypoint wraps
        // whatever GsonUtils.getLong yields in Optional.ofNullable.
        Long serviceTime = Optional.ofNullable(waypoint.getServiceTimeInSeconds()).orElse(null);
        final JsonArray jsonHours = new JsonArray();
        Stream.of(waypoint.getOperatingHours()).forEach(hours -> jsonHours.add(hoursToJson(hours)));
        final JsonArray jsonDeliveries = new JsonArray();
        Stream.of(waypoint.getInternalDeliveries()).forEach(delivery -> jsonDeliveries.add(deliveryToJson(delivery)));

        // external_id is put unwrapped, so getCustomerId must be non-null here; jsonToWaypoint
        // also requires it on read.
        return GsonUtils.toJsonObject(
                ImmutableMap.<String, Object>builder()
                        .put("client_id", waypoint.getId())
                        .put("location", GsonUtils.optionalToValue(
                                Optional.ofNullable(waypoint.getLocation()).map(RouteTypeAdapter::locationToJson))
                        )
                        .put("name", GsonUtils.nullToJsonNull(waypoint.getName()))
                        .put("address", GsonUtils.nullToJsonNull(waypoint.getAddress()))
                        .put("external_id", waypoint.getCustomerId())
                        .put("service_time", GsonUtils.nullToJsonNull(serviceTime))
                        .put("deliveries", jsonDeliveries)
                        .put("operating_hours", jsonHours)
                        .build()
        );
    }

    /**
     * The index comes from the waypoint's position in the route's waypoints array, not from any
     * field of the JSON object itself.
     */
    private FlowWaypoint jsonToWaypoint(JsonObject json, int index) {
        String id = json.get("client_id").getAsString();
        Optional<Location> location = optionalLocation(json);
        String name = GsonUtils.getString(json, "name");
        String address = GsonUtils.getString(json, "address");
        // external_id is required. If the key is missing, get returns null and getAsString throws
        // a NullPointerException.
        String customerId = json.get("external_id").getAsString();
        Optional<Long> serviceTime = Optional.ofNullable(GsonUtils.getLong(json, "service_time"));

        // The deliveries and operating_hours arrays are required. Each element must be a JSON
        // object and is converted in array order.
        return FlowWaypoint.create(
                id,
                index,
                Stream.of(json.get("deliveries").getAsJsonArray().iterator())
                        .map(this::readDelivery)
                        .collect(ListCollector.toImmutableList()),
                Stream.of(json.get("operating_hours").getAsJsonArray().iterator())
                        .map(this::readHours)
                        .collect(ListCollector.toImmutableList())
        )
                .setLocation(location)
                .setName(name)
                .setAddress(Optional.ofNullable(address))
                .setCustomerId(customerId)
                .setServiceTimeInSeconds(serviceTime);
    }

    private FlowDelivery readDelivery(JsonElement element) {
        return jsonToDelivery(element.getAsJsonObject());
    }

    private FlowOperatingHours readHours(JsonElement jsonElement) {
        return jsonToHours(jsonElement.getAsJsonObject());
    }

    /**
     * When GsonUtils.getJsonObject yields null, the result is an empty Optional. Warehouse
     * locations, by contrast, go straight to jsonToLocation and must be present.
     */
    private static Optional<Location> optionalLocation(JsonObject jsonObject) {
        return Optional.ofNullable(GsonUtils.getJsonObject(jsonObject, "location"))
                .map(RouteTypeAdapter::jsonToLocation);
    }
}
