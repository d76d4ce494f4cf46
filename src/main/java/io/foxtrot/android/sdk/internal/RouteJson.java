/*
 * Converts route, location and sync models to and from Gson JSON trees, and serializes device
 * info, metrics and route activity records. Parsing works top down: routeFromJson reads the route
 * and its warehouses, calls stopFromJson for each waypoint, which calls orderFromJson for each
 * delivery, which calls attemptFromJson for each attempt, and the withValidation flag is passed
 * unchanged to every nested builder. Writers mirror the readers by putting values into Guava
 * ImmutableMaps, which reject nulls, so nullable values pass through GsonUtils.nullToJsonNull
 * first. Route, stop, window and attempt times travel as whole seconds since the epoch, while
 * location sample timestamps travel as milliseconds. The only shared state is the pair of
 * immutable lookup tables for location source names.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.android.sdk.device.metrics.MetricSnapshot;
import io.foxtrot.android.sdk.models.IdGenerator;
import io.foxtrot.android.sdk.models.route.TemporalRouteMeta;
import io.foxtrot.android.sdk.operations.models.DeliveryRef;
import io.foxtrot.common.core.models.Location;
import io.foxtrot.common.core.models.LocationReading;
import io.foxtrot.common.core.models.LocationSource;
import io.foxtrot.common.core.models.TimestampedKey;
import io.foxtrot.common.core.models.route.AttemptWithOperatingHours;
import io.foxtrot.common.core.models.route.DeliveryAttemptRecord;
import io.foxtrot.common.core.models.route.DeliveryCode;
import io.foxtrot.common.core.models.route.DeliveryStatus;
import io.foxtrot.common.core.models.route.DeliveryWithAttempts;
import io.foxtrot.common.core.models.route.IdentifiedVehicle;
import io.foxtrot.common.core.models.route.InternalWaypoint;
import io.foxtrot.common.core.models.route.OperatingHours;
import io.foxtrot.common.core.models.route.OptimizedOperatingHours;
import io.foxtrot.common.core.models.route.RouteDetails;
import io.foxtrot.common.core.models.route.RouteKey;
import io.foxtrot.common.core.models.route.WarehouseTerminus;
import io.foxtrot.common.core.models.route.version.RouteVersion;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.annimon.stream.Stream;
import io.foxtrot.deps.google.gson.JsonArray;
import io.foxtrot.deps.google.gson.JsonElement;
import io.foxtrot.deps.google.gson.JsonNull;
import io.foxtrot.deps.google.gson.JsonObject;
import io.foxtrot.deps.google.guava.base.Strings;
import io.foxtrot.deps.google.guava.collect.ImmutableMap;
import io.foxtrot.deps.google.guava.collect.Multimap;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

/**
 * Stateless holder of static converters; the two source-name tables are its only fields and are
 * never modified after class load.
 */
public class RouteJson {

    /**
     * Wire names written as data_source by sampleToJson. Only these three sources have names here.
     */
    private static final ImmutableMap<LocationSource, String> sourceNames = ImmutableMap.of(
            LocationSource.ANDROID, "Android",
            LocationSource.ANDROID_NETWORK, "AndroidNetwork",
            LocationSource.ANDROID_GPS, "AndroidGps"
    );

    /**
     * Inverse of sourceNames, used by sampleFromJson; the two tables must be edited together so
     * that a sample written and read back keeps its source.
     */
    private static final ImmutableMap<String, LocationSource> sourceByName = ImmutableMap.of(
            "Android", LocationSource.ANDROID,
            "AndroidNetwork", LocationSource.ANDROID_NETWORK,
            "AndroidGps", LocationSource.ANDROID_GPS

    );

    /**
     * Parses a route with validation switched off in every nested builder.
     */
    public static OptimizedRouteImpl routeFromJson(JsonObject where) {
        return routeFromJson(where, false);
    }

    /**
     * Required keys are read with JsonObject.get(...).getAsX, and Gson's get returns null for an
     * absent key, so a route lacking client_id, version, is_finalized, start_time, is_optimizable,
     * waypoints or either warehouse fails with an exception. Keys read through GsonUtils are
     * treated as nullable and end up as null or empty Optionals.
     */
    public static OptimizedRouteImpl routeFromJson(JsonObject where, boolean withValidation) {
        // The server id is read leniently and may be null, unlike the client id on the next line,
        // which is required.
        Long serverIssuedUid = GsonUtils.getLong(where, "id");
        String clientIssuedUid = where.get("client_id").getAsString();
        String routeName = GsonUtils.getString(where, "name");
        Integer clientIssuedVersion = where.get("version").getAsInt();
        Boolean isFinished = where.get("is_finalized").getAsBoolean();
        // start_time is in seconds; for example 1600000000 becomes the instant 1600000000000 ms.
        DateTime startTime = dateTimeFromSeconds(where.get("start_time").getAsLong());
        boolean isOptimizable = where.get("is_optimizable").getAsBoolean();
        // a missing "has_route_started" counts as started
        Boolean hasRouteStarted = Optional.ofNullable(GsonUtils.getBoolean(where, "has_route_started")).orElse(true);
        // Waypoints keep their JSON array order, and each element must be a JSON object because
        // stopFromJsonElement calls getAsJsonObject on it.
        List<WaypointImpl> wps = Stream.of(where.getAsJsonArray("waypoints").iterator())
                .map(t -> stopFromJsonElement(withValidation, t))
                .collect(ListCollector.toImmutableList());
        // Both termini are parsed through warehouseFromJson, so each may lack a location and may
        // receive a freshly generated client id.
        WarehouseImpl startingWarehouse = warehouseFromJson(where.getAsJsonObject("starting_warehouse"));
        WarehouseImpl endingWarehouse = warehouseFromJson(where.getAsJsonObject("ending_warehouse"));
        // A missing vehicle object leaves the Optional empty rather than failing.
        Optional<VehicleImpl> vehicle = Optional.ofNullable(GsonUtils.getJsonObject(where, "vehicle")).map(RouteJson::vehicleFromJson);
        Optional<String> remainingRoutePolyline = Optional.ofNullable(GsonUtils.getString(where, "remaining_route_polyline"));

        // buildChecked decides whether the assembled route is validated, using the same flag given
        // to every waypoint, delivery and attempt.
        return OptimizedRouteImpl.builder()
                .setFoxId(serverIssuedUid)
                .setId(clientIssuedUid)
                .setStartTime(startTime)
                .setName(routeName)
                .setVersion(clientIssuedVersion)
                .setFinished(isFinished)
                .setWaypoints(wps)
                .setStartingWarehouse(startingWarehouse)
                .setEndingWarehouse(endingWarehouse)
                .setVehicle(vehicle)
                .setRemainingRoutePolyline(remainingRoutePolyline)
                .setOptimizable(isOptimizable)
                .setRouteStarted(hasRouteStarted)
                .buildChecked(withValidation);
    }

    /**
     * Adapter that reorders arguments so the waypoint stream can map with a lambda capturing
     * withValidation.
     */
    private static WaypointImpl stopFromJsonElement(boolean withValidation, JsonElement t) {
        return stopFromJson(t.getAsJsonObject(), withValidation);
    }

    /**
     * Writes the same keys that routeFromJson reads, except that no remaining_route_polyline key
     * is emitted. start_time goes through seconds(), which drops milliseconds, and nullable id and
     * name are wrapped in JSON null because ImmutableMap.Builder throws on null values.
     */
    public static JsonObject routeToJson(RouteDetails route) {
        List<JsonObject> waypoints = Stream.of(route.getInternalWaypoints()).map(RouteJson::waypointToJson).collect(ListCollector.toImmutableList());
        // Each waypoint was already converted by waypointToJson above, so the map holds finished
        // JsonObjects for the nested parts.
        return GsonUtils.toJsonObject(ImmutableMap.<String, Object>builder()
                .put("id", GsonUtils.nullToJsonNull(route.getFoxId()))
                .put("client_id", route.getId())
                .put("start_time", seconds(route.getStartTime()))
                .put("version", route.getVersion())
                .put("is_finalized", route.isFinished())
                .put("name", GsonUtils.nullToJsonNull(route.getName()))
                .put("starting_warehouse", warehouseToJson(route.getStartingWarehouse()))
                .put("ending_warehouse", warehouseToJson(route.getEndingWarehouse()))
                .put("waypoints", waypoints)
                .put("vehicle", GsonUtils.optionalToValue(route.getVehicle().map(RouteJson::vehicleToJson)))
                .put("is_optimizable", route.isOptimizable())
                .put("has_route_started", route.hasRouteStarted())
                .build());
    }

    /**
     * vehicle_external_id is required and becomes the plate number; the server id may be null.
     */
    public static VehicleImpl vehicleFromJson(JsonObject where) {
        return VehicleImpl.builder()
                .setPlateNumber(where.get("vehicle_external_id").getAsString())
                .setFoxId(GsonUtils.getLong(where, "id"))
                .build();
    }

    /**
     * ImmutableMap.of rejects null values, so the plate number must be non-null while a missing
     * server id becomes JSON null.
     */
    public static JsonObject vehicleToJson(IdentifiedVehicle vehicle) {
        return GsonUtils.toJsonObject(ImmutableMap.of(
                "vehicle_external_id", vehicle.getPlateNumber(),
                "id", GsonUtils.nullToJsonNull(vehicle.getFoxId())
        ));
    }

    /**
     * The element must be a JSON object. A location is read only when the key exists and is not
     * JSON null, so both an absent key and an explicit null leave the builder's location unset.
     */
    public static WarehouseImpl warehouseFromJson(JsonElement t) {
        Optional<Location> coordinates = Optional.empty();
        if (t.getAsJsonObject().has("location") && !t.getAsJsonObject().get("location").isJsonNull()) {
            coordinates = Optional.of(coordinatesFromJson(t.getAsJsonObject().getAsJsonObject("location")));
        }

        // Optional.orElse evaluates its argument first, so IdGenerator.generate() runs even when
        // client_id is present. When client_id is absent, parsing the same JSON twice gives two
        // different ids.
        String id = Optional.ofNullable(GsonUtils.getString(t, "client_id")).orElse(IdGenerator.generate());
        // Travel time and distance from the previous waypoint are nullable and passed to the
        // builder as they are.
        Long timeFromPreviousWp = GsonUtils.getLong(t, "time_from_previous_wp");
        Long distanceFromPreviousWp = GsonUtils.getLong(t, "distance_from_previous_wp");

        // eta is in seconds; an absent value gives a null DateTime rather than an exception.
        DateTime eta = Optional.ofNullable(GsonUtils.getLong(t, "eta"))
                .map(RouteJson::dateTimeFromSeconds)
                .orElse(null);
        WarehouseImpl.WarehouseBuilder builder = WarehouseImpl.builder()
                .setId(id)
                .setName(GsonUtils.getString(t, "name"))
                .setAddress(GsonUtils.getString(t, "address"))
                .setEta(eta)
                .setDistanceInMetersFromPreviousWaypoint(distanceFromPreviousWp)
                .setTimeInSecondsFromPreviousWaypoint(timeFromPreviousWp);

        // setLocation runs only for a present location, so otherwise the builder keeps whatever
        // default it holds.
        if (coordinates.isPresent())
            builder.setLocation(coordinates.get());

        return builder.build();
    }

    /**
     * Multiplies seconds by 1000 in long arithmetic, e.g. 90 becomes 90000 ms. The Long is
     * unboxed, so callers only pass it values already known to be present.
     */
    private static DateTime dateTimeFromSeconds(Long aLong) {
        return Clocks.fromMillis(aLong * 1000);
    }

    /**
     * A null terminus becomes JSON null. Otherwise the location is required, since
     * coordinatesToJson reads its latitude and longitude directly, and eta is written in whole
     * seconds.
     */
    public static JsonElement warehouseToJson(WarehouseTerminus dt) {
        if (dt == null)
            return new JsonNull();

        return GsonUtils.toJsonObject(ImmutableMap.<String, Object>builder()
                .put("client_id", dt.getId())
                .put("location", coordinatesToJson(dt.getLocation()))
                .put("address", GsonUtils.nullToJsonNull(dt.getAddress()))
                .put("name", GsonUtils.nullToJsonNull(dt.getName()))
                .put("eta", GsonUtils.nullToJsonNull(Optional.ofNullable(dt.getEta()).map(RouteJson::seconds).orElse(null)))
                .put("distance_from_previous_wp", GsonUtils.nullToJsonNull(dt.getDistanceInMetersFromPreviousWaypoint()))
                .put("time_from_previous_wp", GsonUtils.nullToJsonNull(dt.getTimeInSecondsFromPreviousWaypoint()))
                .build()
        );
    }

    /**
     * Writes every optional reading field by passing the full set of ReadingField values.
     */
    public static JsonObject sampleToJson(LocationReading r) {
        EnumSet<LocationReading.ReadingField> all = EnumSet.allOf(LocationReading.ReadingField.class);
        return sampleToJson(r, all);
    }

    /**
     * Splits optional readings into two groups: accuracy and the signal fields go into
     * location.meta, while bearing, speed, altitude and gps_timestamp sit directly in location. A
     * field is written only when availableFields includes it, and then through putIfPresent. The
     * result looks like
     * {"data_source":"AndroidGps","location":{"timestamp":...,"latitude":...,"meta":{...},"speed":...}}.
     */
    public static JsonObject sampleToJson(LocationReading sample, EnumSet<LocationReading.ReadingField> availableFields) {
        OptionalHashMap<Object, Object> nestedFields = new OptionalHashMap<>();

        if (availableFields.contains(LocationReading.ReadingField.ACCURACY))
            nestedFields.putIfPresent("accuracy", sample.getAccuracy());

        if (availableFields.contains(LocationReading.ReadingField.SIGNAL_STRENGTH))
            nestedFields.putIfPresent("signal_strength", sample.getSignalStrength());

        if (availableFields.contains(LocationReading.ReadingField.SIGNAL_TYPE))
            nestedFields.putIfPresent("signal_type", sample.getSignalType());


        OptionalHashMap<String, Object> topLevelFields = new OptionalHashMap<>();

        if (availableFields.contains(LocationReading.ReadingField.BEARING))
            topLevelFields.putIfPresent("bearing", sample.getBearing());

        if (availableFields.contains(LocationReading.ReadingField.SPEED))
            topLevelFields.putIfPresent("speed", sample.getSpeed());

        if (availableFields.contains(LocationReading.ReadingField.ALTITUDE))
            topLevelFields.putIfPresent("altitude", sample.getAltitude());

        if (availableFields.contains(LocationReading.ReadingField.GPS_TIMESTAMP))
            topLevelFields.putIfPresent("gps_timestamp", sample.getGpsTimestamp());

        // The timestamp here is in milliseconds, not seconds as on routes. topLevelFields is added
        // after the fixed keys, and ImmutableMap.Builder.build throws on duplicate keys, so none
        // of its keys may repeat timestamp, latitude, longitude, sequence, nonce or meta.
        ImmutableMap<String, Object> location = ImmutableMap.<String, Object>builder()
                .put("timestamp", sample.getTimestamp().getMillis())
                .put("latitude", sample.getLocation().getLatitude())
                .put("longitude", sample.getLocation().getLongitude())
                .put("sequence", sample.getSequence())
                .put("nonce", sample.getNonce())
                .put("meta", ImmutableMap.builder().putAll(nestedFields).build())
                .putAll(topLevelFields)
                .build();

        // The source's wire name comes from sourceNames, which covers three sources.
        ImmutableMap<String, Object> rootObject = ImmutableMap.of(
                "data_source", sourceNames.get(sample.getLocationDataSource()),
                "location", location
        );

        return GsonUtils.toJsonObject(rootObject);
    }

    /**
     * Reverses sampleToJson. The timestamp is taken as milliseconds without scaling, the meta
     * object must be present because the three meta reads call getAsJsonObject("meta") on it, and
     * the auth token is set to a fixed string because the JSON written by sampleToJson carries no
     * token.
     */
    public static LocationReading sampleFromJson(JsonObject where) {
        JsonObject locationInfo = where.getAsJsonObject("location");
        LocationReading.ReadingBuilder sampleBuilder = LocationReading.builder()
                .setTimestamp(Clocks.fromMillis(locationInfo.get("timestamp").getAsLong()))
                .setLocation(Location.create(locationInfo.get("latitude").getAsDouble(), locationInfo.get("longitude").getAsDouble()))
                .setSequence(locationInfo.get("sequence").getAsInt())
                .setNonce(locationInfo.get("nonce").getAsInt())
                .setAuthToken("faux_token")
                .setLocationDataSource(sourceByName.get(where.get("data_source").getAsString()));

        // Each optional reading is copied only when present, reading from the same level where
        // sampleToJson wrote it: altitude, gps_timestamp, bearing and speed from location, the
        // rest from location.meta.
        Optional.ofNullable(GsonUtils.getDouble(locationInfo, "altitude")).ifPresent(sampleBuilder::setAltitude);
        Optional.ofNullable(GsonUtils.getLong(locationInfo, "gps_timestamp")).ifPresent(sampleBuilder::setGpsTimestamp);
        Optional.ofNullable(GsonUtils.getDouble(locationInfo.getAsJsonObject("meta"), "accuracy")).ifPresent(sampleBuilder::setAccuracy);
        Optional.ofNullable(GsonUtils.getDouble(locationInfo, "bearing")).ifPresent(sampleBuilder::setBearing);
        Optional.ofNullable(GsonUtils.getDouble(locationInfo, "speed")).ifPresent(sampleBuilder::setSpeed);

        Optional.ofNullable(GsonUtils.getInteger(locationInfo.getAsJsonObject("meta"), "signal_strength")).ifPresent(sampleBuilder::setSignalStrength);
        Optional.ofNullable(GsonUtils.getString(locationInfo.getAsJsonObject("meta"), "signal_type")).ifPresent(sampleBuilder::setSignalType);

        return sampleBuilder.build();
    }

    /**
     * client_id, name, external_id and operating_hours are required, and a missing one throws. A
     * missing deliveries array is allowed. eta is in seconds and converted by toDateTime.
     */
    public static WaypointImpl stopFromJson(JsonObject where, boolean withValidation) {

        Long idFromServer = GsonUtils.getLong(where, "id");
        String clientId = where.get("client_id").getAsString();
        String address = GsonUtils.getString(where, "address");
        String name = where.get("name").getAsString();
        String customerId = where.get("external_id").getAsString();
        Optional<Long> serviceTime = Optional.ofNullable(GsonUtils.getLong(where, "service_time"));
        Long timeFromPrevious = GsonUtils.getLong(where, "time_from_previous_wp");
        Long distanceFromPrevious = GsonUtils.getLong(where, "distance_from_previous_wp");
        Optional<DateTime> eta = Optional.ofNullable(GsonUtils.getLong(where, "eta"))
                .map(RouteJson::toDateTime);
        Optional<Location> coordinates = optionalLocationFromJson(where);
        // Each operating-hours element must be a JSON object with start and end in seconds; the
        // list keeps array order.
        List<TimeWindowImpl> operatingHours = Stream.of(where.getAsJsonArray("operating_hours").iterator())
                .map(RouteJson::timeWindowFromJsonElement)
                .collect(ListCollector.toImmutableList());

        // getAsJsonArray returns null for an absent key, so the empty JsonArray fallback gives a
        // stop with an empty delivery list instead of an exception.
        List<RouteParcel> orders = Stream.of(Optional.ofNullable(where.getAsJsonArray("deliveries")).orElse(new JsonArray()).iterator())
                .map(t -> orderFromJsonElement(withValidation, t))
                .collect(ListCollector.toImmutableList());

        String contactEmail = GsonUtils.getString(where, "contact_email");
        String contactPhone = GsonUtils.getString(where, "contact_phone");
        String contactName = GsonUtils.getString(where, "contact_name");
        Optional<Long> waitingTime = Optional.ofNullable(GsonUtils.getLong(where, "waiting_time"));

        return WaypointImpl.builder()
                .setFoxId(idFromServer)
                .setId(clientId)
                .setCustomerId(customerId)
                .setName(name)
                .setAddress(Optional.ofNullable(address))
                .setEta(eta)
                .setLocation(coordinates)
                .setServiceTimeInSeconds(serviceTime)
                .setDistanceInMetersFromPreviousWaypoint(distanceFromPrevious)
                .setTimeInSecondsFromPreviousWaypoint(timeFromPrevious)
                .setDeliveries(orders)
                .setOperatingHours(operatingHours)
                .setContactEmail(contactEmail)
                .setContactPhone(contactPhone)
                .setContactName(contactName)
                .setWaitingTimeInSeconds(waitingTime)
                .buildChecked(withValidation);

    }

    /**
     * Same seconds-to-DateTime scaling as dateTimeFromSeconds, e.g. 5 becomes 5000 ms.
     */
    private static DateTime toDateTime(Long aLong) {
        return Clocks.fromMillis(aLong * 1000);
    }

    private static TimeWindowImpl timeWindowFromJsonElement(JsonElement t) {
        return timeWindowFromJson(t.getAsJsonObject());
    }

    /**
     * Casts the element directly, so a non-object element fails with ClassCastException rather
     * than the IllegalStateException that getAsJsonObject would raise.
     */
    private static RouteParcel orderFromJsonElement(boolean withValidation, JsonElement t) {
        return orderFromJson((JsonObject) t, withValidation);
    }

    /**
     * Writes the keys stopFromJson reads. A null location is passed to optionalToValue as an empty
     * Optional, eta is written in whole seconds, and operating hours and deliveries are converted
     * element by element in their original order.
     */
    public static JsonObject waypointToJson(InternalWaypoint stop) {
        Location coordinates = stop.getLocation();
        List<JsonObject> operatingHours = Stream.of(stop.getOperatingHours())
                .map(RouteJson::timeWindowToJson)
                .collect(ListCollector.toImmutableList());

        List<JsonObject> orders = Stream.of(stop.getInternalDeliveries())
                .map(RouteJson::orderToJson)
                .collect(ListCollector.toImmutableList());

        Optional<DateTime> eta = Optional.ofNullable(stop.getEta());

        return GsonUtils.toJsonObject(ImmutableMap.<String, Object>builder()
                .put("id", GsonUtils.nullToJsonNull(stop.getFoxId()))
                .put("client_id", stop.getId())
                .put("service_time", GsonUtils.nullToJsonNull(stop.getServiceTimeInSeconds()))
                .put("time_from_previous_wp", GsonUtils.nullToJsonNull(stop.getTimeInSecondsFromPreviousWaypoint()))
                .put("distance_from_previous_wp", GsonUtils.nullToJsonNull(stop.getDistanceInMetersFromPreviousWaypoint()))
                .put("eta", GsonUtils.nullToJsonNull(eta.isPresent() ? seconds(eta.get()) : null))
                .put("operating_hours", operatingHours)
                .put("deliveries", orders)
                .put("address", GsonUtils.nullToJsonNull(stop.getAddress()))
                .put("name", GsonUtils.nullToJsonNull(stop.getName()))
                .put("external_id", stop.getCustomerId())
                .put("location", GsonUtils.optionalToValue(Optional.ofNullable(coordinates).map(RouteJson::coordinatesToJson)))
                .put("contact_email", GsonUtils.nullToJsonNull(stop.getContactEmail()))
                .put("contact_phone", GsonUtils.nullToJsonNull(stop.getContactPhone()))
                .put("contact_name", GsonUtils.nullToJsonNull(stop.getContactName()))
                .put("waiting_time", GsonUtils.nullToJsonNull(stop.getWaitingTimeInSeconds()))
                .build());
    }

    /**
     * Integer division truncates toward zero, so 1600000000999 ms becomes 1600000000 s and the
     * sub-second part is lost on a round trip; -1500 ms becomes -1 s.
     */
    private static Long seconds(DateTime eta) {
        return eta.getMillis() / 1000;
    }

    /**
     * client_id and the attempts array are required. A missing product becomes an empty string
     * through getStringOrEmpty, and quantity may be null.
     */
    public static RouteParcel orderFromJson(JsonObject where, boolean withValidation) {
        Long serverId = GsonUtils.getLong(where, "id");
        String clientId = where.get("client_id").getAsString();
        String product = GsonUtils.getStringOrEmpty(where, "product");
        Double quantity = GsonUtils.getDouble(where, "quantity");
        List<DeliveryAttempt2> attempts = Stream.of(where.getAsJsonArray("attempts").iterator())
                .map(t -> attemptFromJsonElement(withValidation, t))
                .collect(ListCollector.toImmutableList());

        return RouteParcel.builder()
                .setFoxId(serverId)
                .setId(clientId)
                .setProduct(product)
                .setQuantity(quantity)
                .setAttempts(attempts)
                .buildWithValidation(withValidation);
    }

    private static DeliveryAttempt2 attemptFromJsonElement(boolean withValidation, JsonElement t) {
        return attemptFromJson(t.getAsJsonObject(), withValidation);
    }

    /**
     * Attempts are written in the order getOrderedAttempts returns. product is put without null
     * wrapping, so it must be non-null for the ImmutableMap builder.
     */
    public static JsonObject orderToJson(DeliveryWithAttempts order) {
        List<JsonObject> attempts = Stream.of(order.getOrderedAttempts())
                .map(RouteJson::attemptToJson)
                .collect(ListCollector.toImmutableList());

        return GsonUtils.toJsonObject(ImmutableMap.<String, Object>builder().put("id", GsonUtils.nullToJsonNull(order.getFoxId()))
                .put("client_id", order.getId())
                .put("product", order.getProduct())
                .put("quantity", GsonUtils.nullToJsonNull(order.getQuantity()))
                .put("attempts", attempts)
                .build());
    }

    /**
     * start and end are seconds scaled to milliseconds after getAsLong, so the product is computed
     * in long; for example start 3600 becomes 3600000 ms.
     */
    public static TimeWindowImpl timeWindowFromJson(JsonObject from) {
        Long startMillis = from.get("start").getAsLong() * 1000;
        Long endMillis = from.get("end").getAsLong() * 1000;

        return TimeWindowImpl.builder().setStart(Clocks.fromMillis(startMillis)).setEnd(Clocks.fromMillis(endMillis)).build();
    }

    /**
     * Writes start and end as truncated whole seconds, the inverse of timeWindowFromJson.
     */
    public static JsonObject timeWindowToJson(OptimizedOperatingHours tw) {
        return GsonUtils.toJsonObject(ImmutableMap.of("start", tw.getStart().getMillis() / 1000,
                "end", tw.getEnd().getMillis() / 1000
        ));
    }

    /**
     * Same conversion as the OptimizedOperatingHours overload, for plain OperatingHours.
     */
    public static JsonObject timeWindowToJson(OperatingHours tw) {
        return GsonUtils.toJsonObject(ImmutableMap.of("start", tw.getStart().getMillis() / 1000,
                "end", tw.getEnd().getMillis() / 1000
        ));
    }

    /**
     * client_id, is_valid, status, route_version and timestamp are required. route_version must be
     * present as a key, since isJsonNull is called on the element returned by get, but its value
     * may be JSON null. timestamp is in seconds.
     */
    public static DeliveryAttempt2 attemptFromJson(JsonObject where, boolean withValidation) {
        Long serverId = GsonUtils.getLong(where, "id");
        String clientId = where.get("client_id").getAsString();
        Boolean isValid = where.get("is_valid").getAsBoolean();
        String notes = GsonUtils.getString(where, "notes");
        String status = where.get("status").getAsString();
        JsonElement routeVersionElement = where.get("route_version");
        // -2 marks a missing route version
        Integer routeVersion = routeVersionElement.isJsonNull() ? -2 : routeVersionElement.getAsInt();

        // Seconds scaled to milliseconds, e.g. 1700000000 becomes 1700000000000.
        Long timestamp = where.get("timestamp").getAsLong() * 1000;
        Integer visibleRouteVersion = GsonUtils.getInteger(where, "visible_route_version");
        Double quantity = GsonUtils.getDouble(where, "quantity");
        Optional<DeliveryCode> deliveryCode = Optional.ofNullable(GsonUtils.getJsonObject(where, "delivery_code"))
                .map(RouteJson::deliveryCodeFromJson);

        Optional<Location> coordinates = optionalLocationFromJson(where);

        // A status string that DeliveryStatus.fromString does not recognize becomes FAILED, so
        // unknown statuses never stop parsing.
        DeliveryStatus deliveryStatus = DeliveryStatus.fromString(status).orElse(DeliveryStatus.FAILED);

        return DeliveryAttempt2.builder()
                .setFoxId(serverId)
                .setId(clientId)
                .setValid(isValid)
                .setRouteVersion(routeVersion)
                .setTimestamp(Clocks.fromMillis(timestamp))
                .setStatus(deliveryStatus)
                .setNotes(Optional.ofNullable(notes))
                .setLocation(coordinates)
                .setDeliveryCode(deliveryCode)
                .setVisibleRouteVersion(Optional.ofNullable(visibleRouteVersion))
                .setQuantity(Optional.ofNullable(quantity))
                .buildWithValidation(withValidation);
    }

    /**
     * Both code and message are required in a delivery_code object.
     */
    private static DeliveryCode deliveryCodeFromJson(JsonObject t) {
        return DeliveryCode.builder()
                .setCode(t.get("code").getAsString())
                .setMessage(t.get("message").getAsString())
                .build();
    }

    /**
     * Shared by stops and attempts: no location object gives an empty Optional, otherwise latitude
     * and longitude are both required.
     */
    private static Optional<Location> optionalLocationFromJson(JsonObject where) {
        return Optional.ofNullable(GsonUtils.getJsonObject(where, "location"))
                .map(RouteJson::coordinatesFromJson);
    }


    /**
     * A missing location becomes a JSON null element, the visible route version is written as its
     * plain int value or null, and the delivery code is written as a nested code/message map or
     * null. The timestamp is truncated to seconds.
     */
    public static JsonObject attemptToJson(DeliveryAttemptRecord attempt) {
        JsonElement location = attempt.getLocation()
                .map(RouteJson::coordinatesToJsonElement)
                .orElseGet(JsonNull::new);

        Optional<Map<String, Object>> dc = optionalDeliveryCodeToMap(Optional.ofNullable(attempt.getDeliveryCode()));
        return GsonUtils.toJsonObject(ImmutableMap.<String, Object>builder()
                .put("id", GsonUtils.nullToJsonNull(attempt.getFoxId()))
                .put("client_id", attempt.getId())
                .put("is_valid", attempt.isValid())
                .put("notes", GsonUtils.nullToJsonNull(attempt.getNotes()))
                .put("status", attempt.getStatus().toString())
                .put("timestamp", attempt.getTimestamp().getMillis() / 1000)
                .put("location", location)
                .put("route_version", attempt.routeVersion())
                .put("visible_route_version", GsonUtils.nullToJsonNull(Optional.ofNullable(attempt.getVisibleRouteVersion()).map(RouteVersion::getValue).orElse(null)))
                .put("quantity", GsonUtils.nullToJsonNull(attempt.getQuantity()))
                .put("delivery_code", GsonUtils.nullToJsonNull(dc.orElse(null)))
                .build()
        );
    }

    /**
     * Widens the return type to JsonElement so that map yields Optional<JsonElement> and
     * orElseGet(JsonNull::new) fits the same type.
     */
    private static JsonElement coordinatesToJsonElement(Location coordinates) {
        return coordinatesToJson(coordinates);
    }

    /**
     * Stricter than routeFromJson: the server id is read with getAsLong, so it must be present and
     * non-null, as must client_id, name, version and start_time. start_time is in seconds.
     */
    public static RouteKey routeIdentityFromJson(JsonObject where) {
        String id = where.get("client_id").getAsString();
        Long foxId = where.get("id").getAsLong();
        String name = where.get("name").getAsString();
        int version = where.get("version").getAsInt();
        DateTime startDateTime = Clocks.fromMillis(where.get("start_time").getAsLong() * 1000);

        return RouteKey.of(TimestampedKey.create(id, Optional.of(foxId)), version, name, startDateTime);
    }

    /**
     * Both latitude and longitude are required numbers.
     */
    public static Location coordinatesFromJson(JsonObject where) {
        return Location.create(where.get("latitude").getAsDouble(), where.get("longitude").getAsDouble());
    }

    /**
     * new BigDecimal(double) keeps the exact binary value of the double, so 0.1 becomes
     * 0.1000000000000000055511151231257827021181583404541015625 rather than 0.1.
     */
    public static JsonObject coordinatesToJson(Location coords) {
        return GsonUtils.toJsonObject(ImmutableMap.of("latitude", new BigDecimal(coords.getLatitude()), "longitude", new BigDecimal(coords.getLongitude())));
    }

    /**
     * Maps a present delivery code to its two-key map and leaves an empty Optional empty.
     */
    private static Optional<Map<String, Object>> optionalDeliveryCodeToMap(Optional<DeliveryCode> deliveryCode) {
        return deliveryCode.map(RouteJson::deliveryCodeToMap);
    }

    /**
     * ImmutableMap.of rejects nulls, so both code and message must be non-null.
     */
    private static Map deliveryCodeToMap(DeliveryCode dc) {
        return ImmutableMap.of("code", dc.getCode(), "message", dc.getMessage());
    }

    /**
     * Adds one JSON object per multimap entry, so a delivery id with three attempts yields three
     * elements that share the same delivery_id, in the order entries() returns them.
     * noLocationData drops the location key from every element.
     */
    public static JsonArray routeDeliveriesToJson(Multimap<Long, AttemptWithOperatingHours> deliveryDataById, boolean noLocationData) {
        JsonArray result = new JsonArray();
        Stream.of(deliveryDataById.entries()).forEach(t -> addDeliveryToJson(noLocationData, result, t));
        return result;
    }

    private static void addDeliveryToJson(boolean noLocationData, JsonArray result, Map.Entry<Long, AttemptWithOperatingHours> t) {
        long deliveryId = t.getKey();
        AttemptWithOperatingHours value = t.getValue();
        Optional<JsonObject> coordinatesOption = value.getLocation().map(RouteJson::coordinatesToJson);
        Optional<Map<String, Object>> deliveryCodeOption = optionalDeliveryCodeToMap(Optional.ofNullable(value.getDeliveryCode()));
        Optional<JsonObject> operatingHours = value.getOperatingHours().map(RouteJson::timeWindowToJson);

        ImmutableMap.Builder<String, Object> builder = ImmutableMap.builder();
        // status is written as the string from getStatus(), and operating_hours holds at most one
        // window, or null when none is present.
        builder.put("delivery_id", deliveryId)
                .put("timestamp", value.getTimestamp().getMillis() / 1000)
                .put("notes", GsonUtils.nullToJsonNull(value.getNotes()))
                .put("delivery_code", GsonUtils.nullToJsonNull(deliveryCodeOption.orElse(null)))
                .put("operating_hours", GsonUtils.nullToJsonNull(operatingHours.orElse(null)))
                .put("status", value.getStatus().getStatus())
                .put("route_version", value.routeVersion())
                .put("visible_route_version", GsonUtils.nullToJsonNull(Optional.ofNullable(value.getVisibleRouteVersion()).map(RouteVersion::getValue).orElse(null)))
                .put("client_id", value.getId())
                .put("quantity", GsonUtils.nullToJsonNull(value.getQuantity()));

        // With noLocationData the key is absent altogether; without it, a missing location is
        // written as an explicit JSON null.
        if (!noLocationData) {
            builder.put("location", GsonUtils.nullToJsonNull(coordinatesOption.orElse(null)));
        }

        JsonElement delivery = GsonUtils.toJsonObject(builder.build());
        result.add(delivery);
    }

    /**
     * Every value except data goes into the ImmutableMap builder as is, so each must be non-null.
     * The data map is converted separately into a nested object.
     */
    public static JsonObject operationResultToJson(DeliveryRef operationResult) {
        ImmutableMap.Builder<String, Object> builder = ImmutableMap.builder();
        builder.put("request_id", operationResult.getRequestId());
        builder.put("batch_id", operationResult.getBatchId());
        builder.put("type", operationResult.getType());
        builder.put("timestamp", operationResult.getTimestamp());
        builder.put("page", operationResult.getPage());
        builder.put("total_pages", operationResult.getTotalPages());
        builder.put("data", GsonUtils.toJsonObject(operationResult.getData()));
        return GsonUtils.toJsonObject(builder.build());
    }

    /**
     * type must name a SyncDataType constant exactly, because Enum.valueOf throws
     * IllegalArgumentException for any other string. All seven keys are required.
     */
    public static DeliveryRef operationResultFromJson(JsonObject from) {
        return DeliveryRef.builder()
                .setRequestId(from.get("request_id").getAsLong())
                .setBatchId(from.get("batch_id").getAsString())
                .setType(SyncDataType.valueOf(from.get("type").getAsString()))
                .setTimestamp(from.get("timestamp").getAsLong())
                .setData(GsonUtils.toMap(from.get("data").getAsJsonObject()))
                .setPage(from.get("page").getAsInt())
                .setTotalPages(from.get("total_pages").getAsInt())
                .build();
    }

    /**
     * Builds a map from each record's client_id to its server id, and every record must carry both
     * keys.
     */
    public static Map<String, Long> idsByClientIdFromJson(JsonArray routeRecords) {
        return Stream.of(routeRecords.iterator())
                .collect(ListCollector.toImmutableMap(
                        RouteJson::clientIdFromJson,
                        RouteJson::idFromJson)
                );
    }

    private static String clientIdFromJson(JsonElement t) {
        return t.getAsJsonObject().get("client_id").getAsString();
    }

    private static Long idFromJson(JsonElement t) {
        return t.getAsJsonObject().get("id").getAsLong();
    }

    /**
     * Only the extra JSON may be absent and becomes JSON null; every other value goes into the
     * ImmutableMap builder unwrapped and must be non-null.
     */
    public static JsonObject deviceInfoToJson(DeviceInfo deviceInfo) {
        ImmutableMap.Builder<String, Object> builder = ImmutableMap.builder();
        builder.put("installation_nonce", deviceInfo.getInstallationNonce());
        builder.put("location_services_enabled", deviceInfo.isLocationServicesEnabled());
        builder.put("notifications_enabled", deviceInfo.isNotificationsEnabled());
        builder.put("wifi_enabled", deviceInfo.isWifiEnabled());
        builder.put("carrier", deviceInfo.getCarrier());
        builder.put("os_version", deviceInfo.getOsVersion());
        builder.put("device_model", deviceInfo.getDeviceModel());
        builder.put("device_brand", deviceInfo.getDeviceBrand());
        builder.put("json", GsonUtils.nullToJsonNull(deviceInfo.getExtra().orElse(null)));
        builder.put("api_level", deviceInfo.getApiLevel());
        builder.put("google_play_services_version", deviceInfo.getGooglePlayServicesVersion());
        return GsonUtils.toJsonObject(builder.build());
    }

    /**
     * Wraps the converted metrics in a single device_metrics array, keeping the collection's
     * iteration order.
     */
    public static JsonObject metricsToJson(Collection<MetricSnapshot> metrics) {
        return GsonUtils.toJsonObject(ImmutableMap.of(
                "device_metrics", Stream.of(metrics).map(RouteJson::metricToJson).collect(ListCollector.toImmutableList())
        ));
    }

    /**
     * value is a JSON string produced by metricValueToJson, not a nested object, so readers must
     * parse it a second time. name is the metric type's enum constant name.
     */
    protected static JsonObject metricToJson(MetricSnapshot metric) {
        ImmutableMap.Builder<String, Object> builder = ImmutableMap.builder();
        String metricValue = metricValueToJson(metric);
        builder.put("name", metric.getType().name());
        builder.put("value", metricValue);
        builder.put("timestamp", metric.getTimestamp());
        return GsonUtils.toJsonObject(builder.build());
    }

    /**
     * Builds {"meta":{sequence, installation_nonce, was_clock_synced},"data":...} and serializes
     * it to text. A null metric value becomes "" through Strings.nullToEmpty, while the three meta
     * values go into ImmutableMap.of and must be non-null.
     */
    private static String metricValueToJson(MetricSnapshot metric) {
        ImmutableMap.Builder<String, Object> builder = ImmutableMap.builder();
        builder.put("meta", ImmutableMap.of(
                "sequence", metric.getSequence(),
                "installation_nonce", metric.getInstallationNonce(),
                "was_clock_synced", metric.wasClockSynced()));
        builder.put("data", Strings.nullToEmpty(metric.getValue()));
        return GsonUtils.mapToJsonString(builder.build());
    }

    /**
     * Wraps the converted records in a route_activities array, the shape routeActivitiesFromJson
     * reads.
     */
    public static JsonObject routeActivitiesToJson(List<TemporalRouteMeta> routeMetas) {
        return GsonUtils.toJsonObject(ImmutableMap.of(
                "route_activities", Stream.of(routeMetas).map(RouteJson::routeMetaToJson).collect(ListCollector.toImmutableList())
        ));
    }

    /**
     * route_activities must be an array whose elements are all objects, since each is passed
     * through getAsJsonObject.
     */
    public static List<TemporalRouteMeta> routeActivitiesFromJson(JsonObject root) {

        return Stream.of(root.get("route_activities").getAsJsonArray())
                .map(JsonElement::getAsJsonObject)
                .map(RouteJson::routeMetaFromJson)
                .collect(ListCollector.toImmutableList());
    }


    /**
     * Writes client_id, version and timestamp, the three keys routeMetaFromJson reads back.
     */
    protected static JsonObject routeMetaToJson(TemporalRouteMeta temporalRouteMeta) {
        ImmutableMap.Builder<String, Object> builder = ImmutableMap.builder();
        builder.put("client_id", temporalRouteMeta.getClientId());
        builder.put("version", temporalRouteMeta.getRouteVersion());
        builder.put("timestamp", temporalRouteMeta.getTimestamp());
        return GsonUtils.toJsonObject(builder.build());
    }

    /**
     * All three keys are required, and timestamp is read as a long as written, with no scaling.
     */
    protected static TemporalRouteMeta routeMetaFromJson(JsonObject jsonObject) {
        return TemporalRouteMeta.builder()
                .setClientId(jsonObject.get("client_id").getAsString())
                .setRouteVersion(jsonObject.get("version").getAsInt())
                .setTimestamp(jsonObject.get("timestamp").getAsLong())
                .build();
    }

    /**
     * The entry's timestamp field receives request_id, while request_timestamp, given in seconds,
     * becomes the DateTime. Every entry starts with synced set to false.
     */
    public static LogEntry2 dataRequestFromJson(JsonObject from) {
        JsonObject params = from.get("params").getAsJsonObject();
        // Mutates the caller's JSON tree by adding requested_data to its params object. When
        // requested_data is absent, get returns null and Gson's add stores JSON null under that
        // key.
        params.add("requested_data", from.get("requested_data"));
        return LogEntry2.builder()
                .setTimestamp(from.get("request_id").getAsLong())
                .setDateTime(new DateTime(TimeUnit.SECONDS.toMillis(from.get("request_timestamp").getAsLong())))
                .setPayload(params)
                .setSynced(false)
                .build();
    }
}
