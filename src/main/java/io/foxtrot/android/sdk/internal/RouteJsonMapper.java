/*
 * Converts RouteDetails into a nested JSON object. A single route object holds the route fields,
 * the start and end warehouses, a waypoint array and the vehicle. Each waypoint carries its
 * location, deliveries and operating-hour windows, with times given as whole epoch seconds and
 * service time as whole minutes. A warehouse's external_id is a SHA-256 hash of its name, address
 * and rounded coordinates, so identical warehouse details always produce the same id.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.common.core.models.Location;
import io.foxtrot.common.core.models.route.DeliveryWithAttempts;
import io.foxtrot.common.core.models.route.InternalWaypoint;
import io.foxtrot.common.core.models.route.OptimizedOperatingHours;
import io.foxtrot.common.core.models.route.RouteDetails;
import io.foxtrot.common.core.models.route.WarehouseTerminus;
import io.foxtrot.deps.annimon.stream.Optional;
import io.foxtrot.deps.annimon.stream.Stream;
import io.foxtrot.deps.google.gson.JsonArray;
import io.foxtrot.deps.google.gson.JsonElement;
import io.foxtrot.deps.google.gson.JsonNull;
import io.foxtrot.deps.google.gson.JsonObject;
import io.foxtrot.deps.google.guava.base.Charsets;
import io.foxtrot.deps.google.guava.collect.ImmutableMap;
import io.foxtrot.deps.google.guava.hash.Hashing;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class RouteJsonMapper {

  /**
   * Allows at most four decimal places and drops trailing zeros, so 12.3 prints as 12.3. The US
   * symbols keep the decimal separator a period whatever the device locale.
   */
  private static final DecimalFormat coordinateFormat = new DecimalFormat(
      "#.####",
      new DecimalFormatSymbols(Locale.US));

  static {
    // CEILING rounds toward positive infinity: 12.34561 gives 12.3457, while -12.34561 gives
    // -12.3456.
    coordinateFormat.setRoundingMode(RoundingMode.CEILING);
  }

  /**
   * start_time is epoch milliseconds divided by 1000 with the fraction dropped, so 1500 ms becomes
   * 1. A null name is written as JSON null.
   */
  public static JsonObject buildRouteJson(RouteDetails route) {
    JsonArray internalWaypoints = new JsonArray();
    Stream.of(route.getInternalWaypoints()).forEach(
        p -> addWaypoint(internalWaypoints, p));

    return GsonUtils.toJsonObject(ImmutableMap.of(
        "route",
        GsonUtils.toJsonObject(ImmutableMap.<String, Object>builder()
            .put("activate_after_successful_import", true)
            .put("client_id", route.getId())
            .put("start_time", route.getStartTime().getMillis() / 1000)
            .put("name", GsonUtils.nullToJsonNull(route.getName()))
            .put("start_warehouse", warehouseToJson(route.getStartingWarehouse()))
            .put("end_warehouse", warehouseToJson(route.getEndingWarehouse()))
            .put("waypoints", internalWaypoints)
            .put("vehicle", GsonUtils.optionalToValue(
                route.getVehicle().map(RouteJson::vehicleToJson)))
            .build())));
  }

  private static void addWaypoint(JsonArray result, InternalWaypoint internalWaypoint) {
    result.add(waypointToJson(internalWaypoint));
  }

  private static JsonObject locationToJson(Location location) {
    return GsonUtils.toJsonObject(ImmutableMap.of(
        "latitude",
        location.getLatitude(),
        "longitude",
        location.getLongitude()));
  }

  private static JsonElement warehouseToJson(WarehouseTerminus warehouseTerminus) {
    // A stub terminus is written as JSON null instead of an object.
    if (warehouseTerminus.isStub()) {
      return new JsonNull();
    }
    return GsonUtils.toJsonObject(ImmutableMap.<String, Object>builder()
        .put("external_id", warehouseHash(warehouseTerminus))
        .put("location", locationToJson(warehouseTerminus.getLocation()))
        .put("name", GsonUtils.nullToJsonNull(warehouseTerminus.getName()))
        .put("address", GsonUtils.nullToJsonNull(warehouseTerminus.getAddress()))
        .build());
  }

  /**
   * Hashes the four strings in order: name, address, latitude, longitude. A null name or address
   * is hashed as the text null. The result is the lowercase hex form of the 32-byte digest, 64
   * characters long.
   */
  static String warehouseHash(WarehouseTerminus warehouseTerminus) {
    return Hashing.sha256().newHasher()
        .putString(String.valueOf(warehouseTerminus.getName()), Charsets.UTF_8)
        .putString(String.valueOf(warehouseTerminus.getAddress()), Charsets.UTF_8)
        .putString(coordinateFormat.format(
            warehouseTerminus.getLocation().getLatitude()), Charsets.UTF_8)
        .putString(coordinateFormat.format(
            warehouseTerminus.getLocation().getLongitude()), Charsets.UTF_8)
        .hash()
        .toString();
  }

  /**
   * Writes each window as start and end in whole epoch seconds.
   */
  private static JsonObject operatingHoursToJson(
      OptimizedOperatingHours operatingHours) {
    return GsonUtils.toJsonObject(ImmutableMap.of(
        "start", operatingHours.getStart().getMillis() / 1000,
        "end", operatingHours.getEnd().getMillis() / 1000));
  }

  /**
   * A null quantity is written as JSON null; product is written as returned.
   */
  private static JsonObject deliveryToJson(
      DeliveryWithAttempts delivery) {
    return GsonUtils.toJsonObject(ImmutableMap.<String, Object>builder()
        .put("client_id", delivery.getId())
        .put("product", delivery.getProduct())
        .put("quantity", GsonUtils.nullToJsonNull(delivery.getQuantity()))
        .build());
  }

  /**
   * A null service time is written as JSON null. A null location passes to optionalToValue as an
   * empty Optional.
   */
  private static JsonObject waypointToJson(InternalWaypoint waypoint) {
    Long serviceTime = Optional.ofNullable(waypoint.getServiceTimeInSeconds())
        .map(RouteJsonMapper::toMinutes)
        .orElse(null);

    JsonArray operatingHours = new JsonArray();
    Stream.of(waypoint.getOperatingHours()).forEach(
        oh -> addOperatingHours(operatingHours, oh));

    JsonArray deliveries = new JsonArray();
    Stream.of(waypoint.getInternalDeliveries()).forEach(
        d -> addDelivery(deliveries, d));

    Optional<JsonElement> location = Optional.ofNullable(waypoint.getLocation())
        .map(RouteJsonMapper::locationToJson);

    return GsonUtils.toJsonObject(ImmutableMap.<String, Object>builder()
        .put("client_id", waypoint.getId())
        .put("location", GsonUtils.optionalToValue(location))
        .put("external_id", waypoint.getCustomerId())
        .put("name", GsonUtils.nullToJsonNull(waypoint.getName()))
        .put("address", GsonUtils.nullToJsonNull(waypoint.getAddress()))
        .put("service_time_minutes", GsonUtils.nullToJsonNull(serviceTime))
        .put("deliveries", deliveries)
        .put("operating_hours", operatingHours)
        .build());
  }

  /**
   * For example, 150 seconds gives 2, and -90 gives -1 because integer division truncates toward
   * zero.
   */
  private static Long toMinutes(Long seconds) {
    return seconds / 60; // Round down
  }

  private static void addOperatingHours(
      JsonArray operatingHours, OptimizedOperatingHours oh) {
    operatingHours.add(operatingHoursToJson(oh));
  }

  private static void addDelivery(
      JsonArray deliveries, DeliveryWithAttempts delivery) {
    deliveries.add(deliveryToJson(delivery));
  }
}
